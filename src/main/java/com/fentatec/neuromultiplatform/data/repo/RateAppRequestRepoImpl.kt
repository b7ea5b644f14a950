/*
 * Tracks user actions that lead to a rate-the-app prompt, and keeps the prompt's state in one
 * MutableStateFlow that starts as DontShow. The increase methods advance six RateAppTrigger
 * counters. When a trigger reports it should fire while the state is still DontShow, the state
 * becomes RateAppRequestTriggered for that trigger's type. The user's answer, or a dismissal, then
 * moves the state to a Result or to Dismissed and resets every trigger. Construction starts
 * coroutines that restore stored values, watch the triggers, and write trigger values and Result
 * states back to local storage.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.common.toLocalDateTime
import com.fentatec.neuromultiplatform.data.db.models.rate_app.RateAppResultInfoDBTO
import com.fentatec.neuromultiplatform.data.db.models.rate_app.RateAppTriggersValuesDBTO
import com.fentatec.neuromultiplatform.data.storage.local_storage.rate_app.RateAppTriggerLocalStorage
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppRequestState
import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppTriggerType
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import com.fentatec.neuromultiplatform.infrastructure.internet.InternetConnectivity
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone

class RateAppRequestRepoImpl(
    ioDispatcher: CoroutineDispatcher,
    private val internetConnectivity: InternetConnectivity,
    private val rateAppTriggerLocalStorage: RateAppTriggerLocalStorage,
) : RateAppRequestRepo {

    /**
     * SupervisorJob keeps one failing collector from cancelling the other coroutines started on
     * this scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + ioDispatcher)

    private val mutableRateAppRequestState = MutableStateFlow<RateAppRequestState>(RateAppRequestState.DontShow)
    override val rateAppRequestStateFlow: Flow<RateAppRequestState>
        get() = mutableRateAppRequestState

    /**
     * Emits only the states that are a Result, so DontShow, triggered and Dismissed states are
     * skipped.
     */
    override val rateAppRequestResultFlow: Flow<RateAppRequestState.Result>
        get() = mutableRateAppRequestState.mapNotNull {
            it as? RateAppRequestState.Result
        }.filterNotNull()

    override val rateAppRequestState: RateAppRequestState
        get() = mutableRateAppRequestState.value

    /**
     * Null unless the current state is a Result.
     */
    override val rateAppRequestResult: RateAppRequestState.Result?
        get() = mutableRateAppRequestState.value as? RateAppRequestState.Result

    /**
     * Each trigger needs a required count of actions before it fires, for example one published
     * preset or ten plays. Triggers with resetOnInit true are zeroed whenever stored trigger
     * values are restored, and their stored counts are not read back.
     */
    private val presetPublishedTrigger = RateAppTrigger(
        requiredActionsCount = 1,
        resetOnInit = false,
    )

    private val likesTrigger = RateAppTrigger(
        requiredActionsCount = 3,
        resetOnInit = false,
    )

    private val followingTrigger = RateAppTrigger(
        requiredActionsCount = 3,
        false,
        resetOnInit = false,
    )

    private val burnsTrigger = RateAppTrigger(
        requiredActionsCount = 4,
        resetOnInit = true,
    )

    private val packSharedTrigger = RateAppTrigger(
        requiredActionsCount = 1,
        resetOnInit = true,
    )

    private val scPlaysTrigger = RateAppTrigger(
        requiredActionsCount = 10,
        resetOnInit = true,
    )

    /**
     * The keys are the six triggers. resetAllTriggers and initTriggers iterate over them, and each
     * value is the storage call that saveTriggerValuesToDb uses to persist that trigger's value.
     */
    private val triggerDbBindings = mapOf(
        presetPublishedTrigger to rateAppTriggerLocalStorage::updatePresetPublished,
        likesTrigger to rateAppTriggerLocalStorage::updateLikes,
        followingTrigger to rateAppTriggerLocalStorage::updateFollowings,
        burnsTrigger to rateAppTriggerLocalStorage::updateBurns,
        packSharedTrigger to rateAppTriggerLocalStorage::updatePackShared,
        scPlaysTrigger to rateAppTriggerLocalStorage::updateScPlays,
    )

    /**
     * Maps each trigger to the triggered state it produces. observeTriggerActivation builds one
     * flow per entry.
     */
    private val triggerToState = mapOf(
        presetPublishedTrigger to RateAppRequestState.RateAppRequestTriggered(RateAppTriggerType.PRESETS_PUBLISHED),
        followingTrigger to RateAppRequestState.RateAppRequestTriggered(RateAppTriggerType.FOLLOWINGS),
        burnsTrigger to RateAppRequestState.RateAppRequestTriggered(RateAppTriggerType.BURNS),
        packSharedTrigger to RateAppRequestState.RateAppRequestTriggered(RateAppTriggerType.PACKS_SHARED),
        likesTrigger to RateAppRequestState.RateAppRequestTriggered(RateAppTriggerType.PRESETS_LIKED),
        scPlaysTrigger to RateAppRequestState.RateAppRequestTriggered(RateAppTriggerType.SC_PLAYS),
    )

    /**
     * initRateAppInfo only launches a coroutine, so restoring from storage runs at the same time
     * as the collectors started by the next three calls.
     */
    init {
        initRateAppInfo()
        observeTriggerActivation()
        saveTriggerValuesToDb()
        saveRequestStateToDb()
    }

    /**
     * Succeeds only while a prompt is triggered and the device is online. Otherwise it returns
     * Error(Unknown) and changes nothing. The new ShownYes state is stored by the
     * saveRequestStateToDb collector.
     */
    override fun rateAppPositively(): Result<Unit> {
        val isCanUpdateRequestState = mutableRateAppRequestState.value is RateAppRequestState.RateAppRequestTriggered
        val hasInternet = internetConnectivity.isConnectedToInternet()

        return if (!isCanUpdateRequestState || !hasInternet) {
            Result.Error(ErrorEntity.Unknown)
        } else {
            val currentDate = getCurrentDate()
            mutableRateAppRequestState.value = RateAppRequestState.Result.ShownYes(currentDate)
            resetAllTriggers()

            Result.Success(Unit)
        }
    }

    /**
     * Mirrors rateAppPositively but records ShownNo.
     */
    override fun rateAppNegatively(): Result<Unit> {
        val isCanUpdateRequestState = mutableRateAppRequestState.value is RateAppRequestState.RateAppRequestTriggered
        val hasInternet = internetConnectivity.isConnectedToInternet()

        return if (!isCanUpdateRequestState || !hasInternet) {
            Result.Error(ErrorEntity.Unknown)
        } else {
            val currentDate = getCurrentDate()
            mutableRateAppRequestState.value = RateAppRequestState.Result.ShownNo(currentDate)
            resetAllTriggers()

            Result.Success(Unit)
        }
    }

    /**
     * Each increase method delegates to increaseTrigger. It fails unless the state is DontShow and
     * the device is online.
     */
    override fun increasePresetPublish(isGuestUser: Boolean): Result<Unit> {
        return increaseTrigger(presetPublishedTrigger, isGuestUser)
    }

    override fun increasePresetLikes(isGuestUser: Boolean): Result<Unit> {
        return increaseTrigger(likesTrigger, isGuestUser)
    }

    override fun increaseFollowing(isGuestUser: Boolean): Result<Unit> {
        return increaseTrigger(followingTrigger, isGuestUser)
    }

    override fun increaseBurns(isGuestUser: Boolean): Result<Unit> {
        return increaseTrigger(burnsTrigger, isGuestUser)
    }

    override fun increasePackShare(isGuestUser: Boolean): Result<Unit> {
        return increaseTrigger(packSharedTrigger, isGuestUser)
    }

    override fun increaseScPlays(isGuestUser: Boolean): Result<Unit> {
        return increaseTrigger(scPlaysTrigger, isGuestUser)
    }

    /**
     * Runs with no preconditions. Dismissed is not a Result, so it is not stored. Because it is
     * not DontShow either, later increases fail and triggers cannot fire in this instance.
     */
    override fun dismissRateRequest(): Result<Unit> {
        mutableRateAppRequestState.value = RateAppRequestState.Dismissed
        resetAllTriggers()

        return Result.Success(Unit)
    }

    /**
     * Replaces the state with no checks and no trigger reset. The collector stores the new value.
     */
    override fun setRateAppRequestResult(rateAppResult: RateAppRequestState.Result) {
        mutableRateAppRequestState.value = rateAppResult
    }

    /**
     * Each trigger's flow is reduced to its true emissions and mapped to that trigger's state,
     * then all are merged. The DontShow check runs when each emission arrives, so the first
     * trigger to fire wins and the others are dropped until the state returns to DontShow.
     */
    private fun observeTriggerActivation(): Job {
        val triggerFlows = triggerToState.map { (trigger, state) ->
            trigger.isShouldTriggerFlow
                .filter { isShouldTrigger -> isShouldTrigger }
                .map { state }
        }

        return triggerFlows
            .merge()
            .filter {
                mutableRateAppRequestState.value is RateAppRequestState.DontShow
            }.onEach { triggeredState ->
                mutableRateAppRequestState.update { triggeredState }
            }.launchIn(coroutineScope)
    }

    /**
     * Starts one collector per trigger. It passes every emitted trigger value to that trigger's
     * storage update function.
     */
    private fun saveTriggerValuesToDb() {
        triggerDbBindings.forEach { (triggerValue, valueDBFunction) ->
            triggerValue
                .triggerValueFlow()
                .onEach { valueDBFunction.invoke(it) }
                .launchIn(coroutineScope)
        }
    }

    /**
     * Only Result states are written to storage. Because StateFlow conflates values, a state that
     * is replaced quickly may never be observed here.
     */
    private fun saveRequestStateToDb(): Job {
        return mutableRateAppRequestState
            .onEach {
                if (it is RateAppRequestState.Result) {
                    rateAppTriggerLocalStorage.setRateAppResult(it)
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Exits early when storage holds nothing. The stored result and the trigger values are each
     * restored only when present.
     */
    private fun initRateAppInfo(): Job {
        return coroutineScope.launch {
            val savedTriggersValue = rateAppTriggerLocalStorage.getRateAppInfo() ?: return@launch

            savedTriggersValue.rateAppResultInfo?.let {
                initRequestState(it)
            }

            savedTriggersValue.rateAppTriggersValues?.let {
                initTriggers(it)
            }
        }
    }

    /**
     * Leaves the state at DontShow when the stored result string is empty, the timestamp is zero,
     * or the string is not recognised.
     */
    private fun initRequestState(rateAppResultInfo: RateAppResultInfoDBTO) {
        val dbResult = rateAppResultInfo.rateAppResult

        val rateAppResultTimestamp = rateAppResultInfo.lastRateAppTimestampInMs
        if (dbResult.isEmpty() || rateAppResultTimestamp == 0L) {
            return
        }

        val resultValue = RateAppRequestState.Result.fromDbtoString(dbResult, rateAppResultTimestamp) ?: return
        mutableRateAppRequestState.value = resultValue
    }

    /**
     * Zeroes the triggers that reset on init before the restored counts are applied.
     */
    private fun initTriggers(rateAppTriggersValues: RateAppTriggersValuesDBTO) {
        triggerDbBindings.keys.forEach {
            if (it.resetOnInit) {
                it.resetTrigger()
            }
        }

        // The presets published, likes and followings counts are read back from storage here.
        with(rateAppTriggersValues) {
            presetPublishedTrigger.setTriggerValue(presetsPublished)
            likesTrigger.setTriggerValue(likes)
            followingTrigger.setTriggerValue(followings)
        }
    }

    /**
     * Both conditions are required: the state must be DontShow and the device must be online.
     */
    private fun isCanUpdateRateAppStateByTrigger(): Boolean {
        val isRequestStateCanUpdated = mutableRateAppRequestState.value is RateAppRequestState.DontShow
        val hasInternet = internetConnectivity.isConnectedToInternet()
        return isRequestStateCanUpdated && hasInternet
    }

    /**
     * This extension is declared inside the class, so it can only be used here. The timestamp is
     * cut to whole minutes to match getCurrentDate, for example 90000 ms becomes 1 minute, which
     * is 1970-01-01T00:01 UTC. Unknown strings return null.
     */
    fun RateAppRequestState.Result.Companion.fromDbtoString(
        valueDbto: String,
        dateTimestampInMs: Long,
    ): RateAppRequestState.Result? {
        return when (valueDbto) {
            "shown_yes" -> RateAppRequestState.Result.ShownYes(
                dateTimestampInMs.milliseconds.inWholeMinutes.minutes.toLocalDateTime(TimeZone.UTC)
            )

            "shown_no" -> RateAppRequestState.Result.ShownNo(
                dateTimestampInMs.milliseconds.inWholeMinutes.minutes.toLocalDateTime(TimeZone.UTC)
            )

            else -> null
        }
    }

    /**
     * The guest flag is passed through unchanged to the trigger, which decides how to use it.
     */
    private fun increaseTrigger(trigger: RateAppTrigger, isGuestUser: Boolean): Result<Unit> {
        if (!isCanUpdateRateAppStateByTrigger()) return Result.Error(ErrorEntity.Unknown)

        trigger.increaseTriggerValue(isGuestUser)
        return Result.Success(Unit)
    }

    /**
     * Resets all six triggers. Their value collectors then write the reset values to storage.
     */
    private fun resetAllTriggers() {
        triggerDbBindings.keys.forEach {
            it.resetTrigger()
        }
    }

    /**
     * For example, 125 epoch seconds becomes 2 whole minutes, which gives 1970-01-01T00:02 in UTC.
     */
    private fun getCurrentDate(): LocalDateTime {
        return Clock.System.now().epochSeconds.seconds
            .inWholeMinutes.minutes //truncate to whole minutes, dropping the seconds part
            .toLocalDateTime(TimeZone.UTC)
    }
}

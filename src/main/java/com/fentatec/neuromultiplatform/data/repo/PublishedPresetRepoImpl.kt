/*
 * Serves published presets from a remote store, turns storage results into Result values and sets
 * each preset's likedByYou from the current user's liked list. Most reads first take the first
 * pedal catalog from the pedal type repo and pass its pedal types to the storage call. Two state
 * flows hold the current user's own presets and liked presets. Collectors launched at construction
 * re-sync them when the user's id or liked list changes, and callers can also run the sync methods
 * directly. Likes toggle through a three-request batch that updates the preset's count, the
 * liker's liked list and the owner's statistic.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.common.firstOrNullWithTimeout
import com.fentatec.neuromultiplatform.data.extensions.toNewEditor
import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatchRequest
import com.fentatec.neuromultiplatform.data.parse.batch.ParseMethod
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.toParse
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published.PublishedPresetRemoteStorage
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalCatalog
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import com.fentatec.neuromultiplatform.infrastructure.analytics.logAnalyticsEvent
import com.fentatec.neuromultiplatform.infrastructure.events.AnalyticsEvent
import com.fentatec.neuromultiplatform.infrastructure.events.AnalyticsParameter
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * Construction has side effects: init launches both observers on coroutineScope, so from then on
 * the profile repo's user flow is collected.
 */
class PublishedPresetRepoImpl(
    private val profileRepo: ProfileRepo,
    internal val pedalTypeRepo: PedalTypeRepo,
    private val publishedPresetRemoteStorage: PublishedPresetRemoteStorage,
    private val appSettingsRepo: AppSettingsRepo,
    private val rateAppRequestRepo: RateAppRequestRepo,
    private val ioDispatcher: CoroutineDispatcher,
) : PublishedPresetRepo {
    /**
     * The eager user StateFlow and both observer jobs run in this scope, on ioDispatcher.
     */
    private val coroutineScope = CoroutineScope(ioDispatcher)

    /**
     * Starts as null and is shared eagerly, so collection of profileRepo.currentUserFlow begins at
     * construction; the sync methods read its value, which stays null until the first user
     * arrives.
     */
    private val currentUser: StateFlow<User?> = profileRepo.currentUserFlow
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)

    /**
     * Holds the current user's published presets as storage returned them, with likedByYou unset
     * and unsorted; getCurrentUserPublishedPresetsFlow adds both when the flow is read.
     */
    private val _currentUserPublishedPresetsDataState =
        MutableStateFlow<DataState<ImmutableList<Preset>>>(DataState.Loading)
    /**
     * Holds the current user's liked presets already marked liked and ordered by the private
     * getLikedPresets, so the flow exposes this value as is.
     */
    private val _currentUserLikedPresetsDataState =
        MutableStateFlow<DataState<ImmutableList<Preset>>>(DataState.Loading)

    /**
     * Property initializers above run before this block, so currentUser and both state flows exist
     * before the observers subscribe to them.
     */
    init {
        observeUserChangeToUpdatePublishedPresets()
        observeUserChangeToUpdateLikedPresets()
    }

    /**
     * Returns Unauthorized when there is no current user; otherwise delegates to the public
     * by-user lookup, which sets likedByYou and sorts newest first.
     */
    override suspend fun getPublishedPresets(): Result<ImmutableList<Preset>> {
        return withContext(ioDispatcher) {
            val currentUserId = profileRepo.getCurrentUser()?.id
                ?: return@withContext Result.Error(ErrorEntity.Network.Unauthorized)

            getPublishedPresetsByUserID(currentUserId)
        }
    }

    override fun getCurrentUserPublishedPresetsFlow(): Flow<DataState<ImmutableList<Preset>>> {
        // Re-emits when the stored state changes or when the current user's id changes, so
        // likedByYou is recomputed for a new user against the same list; Loading and Error states
        // pass through unchanged.
        return combine(
            _currentUserPublishedPresetsDataState,
            currentUser.distinctUntilChangedBy({ it?.id })
        ) { presetListDataState, _ ->
            when (presetListDataState) {
                is DataState.Success -> {
                    // The private getPublishedPresets neither marks likes nor sorts, so both
                    // happen here: likedByYou is set and the list is ordered newest first.
                    val sortedList = presetListDataState.value
                        .map { likeCheck(it) }
                        .sortedByDescending { it.createdAt }
                        .toImmutableList()
                    presetListDataState.copy(sortedList)
                }

                else -> presetListDataState
            }
        }
    }

    override suspend fun syncCurrentUserPublishedPresets() {
        // Loading is set before the catalog wait, so if the catalog does not arrive within 5
        // seconds, or there is no current user, the method returns with the state left at Loading.
        _currentUserPublishedPresetsDataState.value = DataState.Loading
        // The catalog flow's first value may be null; withTimeoutOrNull folds that case and a
        // timeout into the same early return.
        val pedalCatalog = withTimeoutOrNull(5.seconds) {
            pedalTypeRepo.getPedalCatalog().first()
        } ?: return

        // Reads the cached StateFlow value instead of asking profileRepo, as the public
        // getPublishedPresets does.
        val currentUser = currentUser.value ?: return
        // The private lookup keeps the storage error unchanged instead of mapping it, so
        // DataState.Error carries whatever the storage reported.
        when (val publishedPresetsResult = getPublishedPresets(currentUser.id, pedalCatalog)) {
            is Result.Error -> _currentUserPublishedPresetsDataState.value =
                DataState.Error(publishedPresetsResult.error)

            is Result.Success -> _currentUserPublishedPresetsDataState.value =
                DataState.Success(publishedPresetsResult.value!!)
        }
    }

    /**
     * Decodes the preset into an editor and reads ext_control_enable; a missing key counts as 0.
     * Example: a stored 1 gives true, and a stored 0 or an absent key gives false.
     */
    override fun getExternalControlState(preset: Preset): Boolean {
        val presetEditor = preset.toNewEditor()
        return (presetEditor.valueMap["ext_control_enable"] ?: 0L) != 0L
    }

    /**
     * Runs on Dispatchers.IO, not the injected ioDispatcher. Any storage error is reported as
     * NotFound. A success keeps the storage order and only sets likedByYou.
     */
    override suspend fun getPopularPreset(
        startIndex: Int,
        count: Int,
        searchValue: String?,
        presetFilter: PresetFilter
    ): Result<ImmutableList<Preset>> {
        return withContext(Dispatchers.IO) {
            val pedalCatalog = pedalTypeRepo.getPedalCatalog().first()!!

            when (val popularPresetsResult = publishedPresetRemoteStorage.getPopularPreset(
                pedalTypes = pedalCatalog.pedalTypes,
                startIndex = startIndex,
                count = count,
                searchValue = searchValue,
                presetFilters = presetFilter
            )) {
                is Result.Error -> Result.Error(ErrorEntity.Network.NotFound)
                is Result.Success -> Result.Success(
                    popularPresetsResult.value!!.map { preset ->
                        likeCheck(preset)
                    }
                        .toImmutableList()
                )
            }
        }
    }

    /**
     * Uses the same pattern for a single preset: any storage error becomes NotFound, and on
     * success likedByYou is set.
     */
    override suspend fun getPublishedPresetById(presetId: String): Result<Preset> =
        withContext(Dispatchers.IO) {
            val pedalCatalog = pedalTypeRepo.getPedalCatalog().first()!!
            when (val presetResult = publishedPresetRemoteStorage.getPublishedPresetById(
                presetId,
                pedalCatalog.pedalTypes
            )) {
                is Result.Success -> Result.Success(
                    likeCheck(presetResult.value!!)
                )

                is Result.Error -> Result.Error(ErrorEntity.Network.NotFound)
            }
        }

    /**
     * Runs in the caller's context with no dispatcher switch. Results keep the storage order and
     * any error becomes NotFound.
     */
    override suspend fun getPublishedPresetsByIds(presetIds: ImmutableList<String>): Result<ImmutableList<Preset>> {
        val pedalCatalog = pedalTypeRepo.getPedalCatalog().first()!!
        return when (val presetsResult = publishedPresetRemoteStorage.getPublishedPresetsByIds(
            presetIds,
            pedalCatalog.pedalTypes
        )) {
            is Result.Success -> Result.Success(
                presetsResult.value!!
                    .map { preset ->
                        likeCheck(preset)
                    }
                    .toImmutableList()
            )

            is Result.Error -> Result.Error(ErrorEntity.Network.NotFound)
        }
    }

    override suspend fun getPublishedPresetsByUserID(userId: String): Result<ImmutableList<Preset>> {
        val pedalCatalog = pedalTypeRepo.getPedalCatalog().first()!!
        // Presets come back newest first with likedByYou set. Any storage error becomes Unknown.
        return when (val publishedPresetsResult =
            publishedPresetRemoteStorage.getPublishedPresetsByUserID(
                userId,
                pedalCatalog.pedalTypes
            )) {
            is Result.Success -> Result.Success(
                publishedPresetsResult.value!!
                    .map { preset ->
                        likeCheck(preset)
                    }
                    .sortedByDescending { it.createdAt }
                    .toImmutableList()
            )

            is Result.Error -> Result.Error(ErrorEntity.Unknown)
        }
    }

    /**
     * Waits for the first catalog with no timeout, then hands off to the private overload, which
     * returns an empty list without a request when no ids are given.
     */
    override suspend fun getLikedPresets(presetsId: ImmutableList<String>): Result<ImmutableList<Preset>> {
        val pedalCatalog = pedalTypeRepo.getPedalCatalog().first()!!

        return getLikedPresets(
            presetIdList = presetsId,
            pedalCatalog = pedalCatalog
        )
    }


    /**
     * Returns the backing state flow itself; its values are already marked and ordered, so nothing
     * is added when it is read.
     */
    override fun getCurrentUserLikedPresetsFlow(): Flow<DataState<ImmutableList<Preset>>> {
        return _currentUserLikedPresetsDataState
    }

    override suspend fun syncCurrentUserLikedPresets() {
        // As in the published sync, Loading stays in place on every early return below.
        _currentUserLikedPresetsDataState.value = DataState.Loading
        // Get Latest User to get the latest liked preset IDs
        val currentUser = when(val result = profileRepo.fetchCurrentUser()!!) {
            is Result.Error -> null
            is Result.Success -> result.value
        }
        // Prefers the freshly fetched user. If the fetch failed it falls back to the cached user,
        // and if there is neither it returns with the state still Loading.
        val userLikedPresetIdList = currentUser?.likedPresets ?: this.currentUser.value?.likedPresets ?: return

        // This wait happens after the user fetch, so a catalog timeout drops the liked list that
        // was just fetched.
        val pedalCatalog = withTimeoutOrNull(5.seconds) {
            pedalTypeRepo.getPedalCatalog().first()
        } ?: return
        val likedPresetsResult = getLikedPresets(userLikedPresetIdList, pedalCatalog)

        when (likedPresetsResult) {
            is Result.Error -> {
                _currentUserLikedPresetsDataState.value = DataState.Error(likedPresetsResult.error)
            }

            is Result.Success -> {
                _currentUserLikedPresetsDataState.value = DataState.Success(likedPresetsResult.value!!)
            }
        }
    }

    /**
     * Any storage error becomes Unknown. On success the factory presets get likedByYou set and are
     * sorted newest first.
     */
    override suspend fun getFactoryPresets(): Result<ImmutableList<Preset>> {
        val pedalCatalog = pedalTypeRepo.getPedalCatalog().first()!!
        return when (val factoryPresetsResult =
            publishedPresetRemoteStorage.getFactoryPresets(pedalCatalog.pedalTypes)) {
            is Result.Error -> Result.Error(ErrorEntity.Unknown)
            is Result.Success -> Result.Success(
                factoryPresetsResult.value!!.map { preset -> likeCheck(preset) }
                    .sortedByDescending { it.createdAt }
                    .toImmutableList()
            )
        }
    }

    /**
     * Publishes the converted preset and returns the new object's id. The PRESET_PUBLISHED event,
     * tagged with the pedal name, is logged only on success, and any storage error becomes
     * Unknown.
     */
    override suspend fun createPublishedPresets(preset: Preset): Result<String> {
        return when (val result =
            publishedPresetRemoteStorage.createPublishedPresets(preset.toParse())) {
            is Result.Error -> Result.Error(ErrorEntity.Unknown)
            is Result.Success -> {
                logAnalyticsEvent(
                    event = AnalyticsEvent.PRESET_PUBLISHED,
                    params = mapOf(
                        AnalyticsParameter.PEDAL to preset.pedalInfo.name
                    )
                )
                Result.Success(result.value!!.objectId)
            }
        }
    }

    /**
     * likedByYou reflects the current user's liked list. With no current user the preset is returned
     * unchanged.
     */
    private suspend fun likeCheck(preset: Preset): Preset {
        // getCurrentUser is called once per preset, so marking a list of n presets makes n calls.
        return profileRepo.getCurrentUser()?.let { currentUser ->
            preset.copy(
                likedByYou = currentUser.likedPresets.contains(preset.id)
            )
        } ?: preset
    }

    override suspend fun renamePreset(
        preset: Preset,
        newName: String,
    ): Result<Unit> {
        // The name is changed only on a copy; the whole converted preset is sent as the update for
        // the original id, and storage errors pass through unchanged.
        val parsePreset = preset.copy(name = newName).toParse()
        return when (val result = publishedPresetRemoteStorage.update(parsePreset, preset.id)) {
            is Result.Error -> Result.Error(result.error)
            is Result.Success -> Result.Success(Unit)
        }
    }

    /**
     * Sends the whole converted preset as the update; unlike the read methods, errors keep the
     * ErrorEntity that storage returned.
     */
    override suspend fun updatePresetInfo(preset: Preset): Result<Unit> {
        val parsePreset = preset.toParse()
        return when (val updatePresetInfoResult =
            publishedPresetRemoteStorage.update(parsePreset, preset.id)) {
            is Result.Error -> Result.Error(updatePresetInfoResult.error)
            is Result.Success -> Result.Success(Unit)
        }
    }

    /**
     * Toggles rather than only adding: the liked state is judged from a freshly fetched user, not
     * from preset.likedByYou. A failed fetch returns Unauthorized before any batch is built.
     */
    override suspend fun addLike(preset: Preset): Result<Unit> {
        val currentUser = when(val result = profileRepo.fetchCurrentUser()!!) {
            is Result.Error -> return Result.Error(ErrorEntity.Network.Unauthorized)
            is Result.Success -> result.value!!
        }
        // Example: if preset.id is already in the fetched likedPresets, the unlike batch is built;
        // otherwise the like batch is built.
        val setLikesBatch = if (currentUser.likedPresets.contains(preset.id)) {
            removeLikeBatch(preset, currentUser.info.id)
        } else {
            // Runs only on a like. If isGuest yields no value within 10 seconds the rate-app
            // counter is skipped, but the like still goes ahead.
            val isGuest = appSettingsRepo.isGuest.firstOrNullWithTimeout(timeout = 10.seconds)
            isGuest?.let {
                rateAppRequestRepo.increasePresetLikes(it)
            }
            setLikeBatch(preset, currentUser.info.id)
        }

        // Both the like and unlike batches go through addLike, and PRESET_LIKED is logged only
        // after a like succeeds.
        val setLikesBatchResult = publishedPresetRemoteStorage.addLike(setLikesBatch)
        if (setLikesBatchResult is Result.Success) {
            // currentUser is the snapshot taken before the batch, so this check means the preset
            // was not liked before, which makes this a like.
            if (!currentUser.likedPresets.contains(preset.id)) {
                logAnalyticsEvent(
                    event = AnalyticsEvent.PRESET_LIKED,
                    params = mapOf(
                        AnalyticsParameter.PEDAL to preset.pedalInfo.name
                    )
                )
            }
            // Re-fetches the profile after a successful batch so it reflects the new liked list;
            // the result is not used here.
            profileRepo.fetchCurrentUser()
        }
        return setLikesBatchResult
    }

    /**
     * Builds three PUTs in one batch: increment the preset's likes count, add the preset id to the
     * liker's liked list with addUnique so it cannot appear twice, and increment the owner's
     * statistic count.
     */
    private fun setLikeBatch(preset: Preset, currentUserInfoId: String): ParseBatch =
        ParseBatch(
            persistentListOf(
                ParseBatchRequest(
                    method = ParseMethod.PUT,
                    path = ParseClass.PRESET_PUBLISHED,
                    objectId = preset.id,
                    body = ParseBatchRequest.increment(ParseField.LIKES_COUNT)
                ),
                ParseBatchRequest(
                    method = ParseMethod.PUT,
                    path = ParseClass.USER_INFO_OBJECT,
                    objectId = currentUserInfoId,
                    body = ParseBatchRequest.addUnique(
                        ParseField.LIKED_PRESET,
                        persistentListOf(preset.id)
                    )
                ),
                ParseBatchRequest(
                    method = ParseMethod.PUT,
                    path = ParseClass.USER_INFO_OBJECT,
                    objectId = preset.owner.info.id,
                    body = ParseBatchRequest.increment(ParseField.LIKES_COUNT_IN_STATISTIC)
                )
            )
        )

    /**
     * Mirrors setLikeBatch: it decrements both counters and removes the preset id from the liker's
     * liked list.
     */
    private fun removeLikeBatch(preset: Preset, currentUserInfoId: String): ParseBatch =
        ParseBatch(
            persistentListOf(
                ParseBatchRequest(
                    method = ParseMethod.PUT,
                    path = ParseClass.PRESET_PUBLISHED,
                    objectId = preset.id,
                    body = ParseBatchRequest.decrement(ParseField.LIKES_COUNT)
                ),
                ParseBatchRequest(
                    method = ParseMethod.PUT,
                    path = ParseClass.USER_INFO_OBJECT,
                    objectId = currentUserInfoId,
                    body = ParseBatchRequest.remove(
                        ParseField.LIKED_PRESET,
                        persistentListOf(preset.id)
                    )
                ),
                ParseBatchRequest(
                    method = ParseMethod.PUT,
                    path = ParseClass.USER_INFO_OBJECT,
                    objectId = preset.owner.info.id,
                    body = ParseBatchRequest.decrement(ParseField.LIKES_COUNT_IN_STATISTIC)
                )
            )
        )

    /**
     * Re-syncs published presets only when the user id changes, not on other profile updates. Null
     * users are filtered out, so a logout leaves the last state in place.
     */
    private fun observeUserChangeToUpdatePublishedPresets(): Job {
        return currentUser
            .distinctUntilChangedBy({ it?.id })
            .filterNotNull()
            .onEach {
                syncCurrentUserPublishedPresets()
            }
            .launchIn(coroutineScope)
    }

    /**
     * Compares only likedPresets, so any change to the liked list triggers a re-sync, including
     * the first non-null user after the initial null.
     */
    private fun observeUserChangeToUpdateLikedPresets(): Job {
        return currentUser
            .distinctUntilChanged { old, new ->
                old?.likedPresets == new?.likedPresets
            }
            .filterNotNull()
            .onEach {
                syncCurrentUserLikedPresets()
            }
            .launchIn(coroutineScope)
    }

    /**
     * Returns the storage presets without likeCheck or sorting and keeps the storage error; the
     * sync method stores this raw list and the flow getter marks and sorts it later.
     */
    private suspend fun getPublishedPresets(
        userId: String,
        pedalCatalog: PedalCatalog,
    ): Result<ImmutableList<Preset>> {
        return when (val userPresetResult = publishedPresetRemoteStorage.getPublishedPresetsByUserID(
            userId,
            pedalCatalog.pedalTypes
        )) {
            is Result.Error -> {
                Result.Error(userPresetResult.error)
            }

            is Result.Success -> {
                Result.Success(userPresetResult.value)
            }
        }
    }

    private suspend fun getLikedPresets(
        presetIdList: ImmutableList<String>,
        pedalCatalog: PedalCatalog,
    ): Result<ImmutableList<Preset>> {
        // Empty input returns an empty success without calling storage.
        if (presetIdList.isEmpty()) return Result.Success(persistentListOf())

        val likedPresetsResult = publishedPresetRemoteStorage.getLikedPresets(
            presetsId = presetIdList,
            pedalTypes = pedalCatalog.pedalTypes
        )
        return when (likedPresetsResult) {
            is Result.Error -> Result.Error(likedPresetsResult.error)
            is Result.Success -> {
                // Maps each id to its position in the requested list. Example: ids [a, b, c] give
                // a→0, b→1, c→2, and the descending sort yields c, b, a, so the last id comes
                // first. A preset whose id is not in the map gets a null key and is placed last.
                val presetIdIndexMap = presetIdList.withIndex().associate { (index, id) -> id to index }
                Result.Success(
                    likedPresetsResult.value!!
                        .map { preset -> preset.copy(likedByYou = true) }
                        .sortedByDescending { preset -> presetIdIndexMap[preset.id] }
                        .toImmutableList()
                )
            }
        }
    }

    /**
     * Passes the storage result through unchanged, including its error.
     */
    override suspend fun unpublishPreset(presetId: String): Result<Unit> {
        return publishedPresetRemoteStorage.delete(presetId)
    }
}

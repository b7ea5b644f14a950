/*
 * Keeps the signed-in user's profile in sync between local storage and the remote profile service,
 * and exposes it as a flow. At construction a combined state flow starts eagerly, merging the
 * stored user, the guest flag and the app settings through currentUserOf, and a background loop
 * refetches the remote user after every remoteSynchronizationDelay. A remote fetch overwrites the
 * local copy but keeps the locally held preset, folder and pedal timestamps. Most write operations
 * read the local user for its id, call the remote service, and then update or roll back the local
 * copy. The rate-app result from the last remote fetch is cached and compared before a new result
 * is sent.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.app.PlatformType
import com.fentatec.neuromultiplatform.app.platform
import com.fentatec.neuromultiplatform.app.remoteSynchronizationDelay
import com.fentatec.neuromultiplatform.common.firstOrNullWithTimeout
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal.PedalLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset.PresetLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset_folder.PresetsFolderLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.profile.ProfileLocalStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.marketing.MarketingRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.toEntity
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.UserInfoDto
import com.fentatec.neuromultiplatform.di.DispatcherQualifier
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserSettings
import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppRequestState
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.analytics.logAnalyticsEvent
import com.fentatec.neuromultiplatform.infrastructure.events.AnalyticsEvent
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.datetime.LocalDateTime
import kotlin.time.Duration.Companion.seconds
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ProfileRepoImpl : ProfileRepo, KoinComponent {

    private val profileLocalStorage: ProfileLocalStorage = get()
    private val profileRemoteStorage: ProfileRemoteStorage = get()
    private val appSettingsRepo: AppSettingsRepo = get()
    private val pedalLocalStorage: PedalLocalStorage = get()
    private val presetFolderLocalStorage: PresetsFolderLocalStorage = get()
    private val presetLocalStorage: PresetLocalStorage = get()
    private val marketingRemoteStorage: MarketingRemoteStorage = get()

    private val ioDispatcher: CoroutineDispatcher = get(qualifier = DispatcherQualifier.io)

    /**
     * SupervisorJob keeps the scope alive if the sync loop's coroutine fails, so the eagerly
     * shared currentUser keeps collecting.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + ioDispatcher)
    /**
     * Holds null until a remote fetch finds both a rating for this platform and a feedback date.
     * Only syncUserRateApp writes it.
     */
    private val userRateAppResult = MutableStateFlow<RateAppRequestState.Result?>(null)

    /**
     * Stays null until all three sources have emitted. Null app settings are filtered out, so no
     * user is produced before settings exist. Eager sharing starts collection at construction, not
     * at first subscriber.
     */
    private val currentUser: StateFlow<User?> = combine(
        profileLocalStorage.currentUser,
        appSettingsRepo.isGuest,
        appSettingsRepo.appSettings.filterNotNull(),
        ::currentUserOf
    ).stateIn(
        scope = coroutineScope,
        initialValue = null,
        started = SharingStarted.Eagerly,
    )

    /**
     * The returned Job is discarded, so the loop runs for as long as coroutineScope does.
     */
    init {
        runPeriodicUserSync()
    }

    /**
     * Waits up to 30 seconds for a user with a non-empty id and returns null if none appears in
     * that time.
     */
    override suspend fun getCurrentUser(): User? {
        return withTimeoutOrNull(30.seconds) {
            currentUser
            .first { it != null && it.id.isNotEmpty() }
        }
    }

    /**
     * Each access builds a new filtered flow over the shared state, skipping its initial null.
     */
    override val currentUserFlow: Flow<User> get() {
        return currentUser.filterNotNull()
    }

    /**
     * Cold flow: the remote call runs on every collection and emits exactly one result.
     */
    override fun getUserById(userId: String): Flow<Result<User>> {
        return flow {
            emit(profileRemoteStorage.getUserById(userId))
        }
    }

    override fun getUsersByIds(userIds: List<String>): Flow<Result<List<User>>> {
        return flow {
            emit(profileRemoteStorage.getUsersByIds(userIds))
        }
    }

    /**
     * The local user is read first only so its sync timestamps can be carried over. For example, a
     * local presetTimestamp of 1200 is copied into the saved user, and with no local user it
     * becomes 0. The returned user is the plain remote entity, not the saved copy.
     */
    override suspend fun fetchCurrentUser(): Result<User> {
        // for saving timestamps
        val localUser = try {
            // If reading local storage throws, the method returns Unknown before any remote call
            // is made.
            profileLocalStorage.currentUser.firstOrNullWithTimeout(30.seconds)
        } catch (e: Exception) {
            println("Can't fetch current user from local storage. Exception: ${e.stackTraceToString()}")
            return Result.Error(ErrorEntity.Unknown)
        }

        // A null remote user is reported as Unauthorized.
        val remoteUserDto = profileRemoteStorage.getCurrentUser()
            ?: return Result.Error(ErrorEntity.Network.Unauthorized)

        // Refreshes the cached rate-app result from the raw DTO info before it is converted to an
        // entity.
        syncUserRateApp(remoteUserDto.info)

        val remoteUser = remoteUserDto.toEntity()
        val newUser = remoteUser.copy(
            presetsFolderTimestamp = localUser?.presetsFolderTimestamp ?: 0,
            presetTimestamp = localUser?.presetTimestamp ?: 0,
            pedalTimestamp = localUser?.pedalTimestamp ?: 0
        )
        profileLocalStorage.saveUserData(newUser)
        return Result.Success(remoteUser)
    }

    override suspend fun saveUserData(user: User) {
        profileLocalStorage.saveUserData(user)
    }

    override suspend fun changePassword(newPassword: String): Result<Unit> {
        val currentUserId = profileLocalStorage.currentUser.firstOrNull()?.id
            ?: return Result.Error(ErrorEntity.Unknown)
        // On success, the value returned by the remote call is stored as the new session token.
        when (val changePasswordResult = profileRemoteStorage.changePassword(newPassword, currentUserId)) {
            is Result.Success -> {
                appSettingsRepo.setSessionToken(changePasswordResult.value)
            }
            is Result.Error -> {
                return Result.Error(changePasswordResult.error)
            }
        }
        return Result.Success(Unit)
    }

    override suspend fun subscribeToNewsLetters(): Result<Unit> {
        val user = profileLocalStorage.currentUser.firstOrNull()
            ?: return Result.Error(ErrorEntity.Unknown)
        marketingRemoteStorage.createMarketingSubscription(user.email)
        // The pedal flag is set only when the remote opt-in succeeds; on failure neither flag is
        // changed.
        when (val optOutResult = profileRemoteStorage.changeOptinState(true, user.info.id)) {
            is Result.Success -> {
                logAnalyticsEvent(AnalyticsEvent.NEWSLETTER_SUBSCRIBED)
                appSettingsRepo.setNewsLetterSubscriptionInfoOnPedal(true)
            }
            is Result.Error -> return Result.Error(optOutResult.error)
        }
        appSettingsRepo.setNewsLetterSubscriptionInfoOnProfile(true)
        return Result.Success(Unit)
    }

    override suspend fun deleteAccount(): Result<Unit> {
        val user = profileLocalStorage.currentUser.firstOrNull()
            ?: return Result.Error(ErrorEntity.Unknown)
        // Local data is wiped only after the remote delete succeeds, so a failure leaves every
        // local store intact.
        when (val deleteAccountResult = profileRemoteStorage.deleteAccount(user.id)) {
            is Result.Success -> Unit
            is Result.Error -> return Result.Error(deleteAccountResult.error)
        }
        appSettingsRepo.clear()
        profileLocalStorage.clear()
        pedalLocalStorage.clear()
        presetLocalStorage.clear()
        presetFolderLocalStorage.clear()
        return Result.Success(Unit)
    }

    /**
     * Works from a fresh remote user rather than the local one, appends the preset id and keeps
     * the local timestamps. The list append adds an id that is already present a second time.
     */
    override suspend fun addLike(presetId: String): Result<Unit> {
        val remoteUserDto = profileRemoteStorage.getCurrentUser()
            ?: return Result.Error(ErrorEntity.Unknown)
        syncUserRateApp(remoteUserDto.info)
        val remoteUser = remoteUserDto.toEntity()
        val localUser = profileLocalStorage.currentUser.firstOrNull()
        val newCurrentUser = remoteUser.copy(
            likedPresets = remoteUser.likedPresets.toMutableList()
                .apply { add(presetId) }
                .toImmutableList(),
            presetsFolderTimestamp = localUser?.presetsFolderTimestamp ?: 0,
            presetTimestamp = localUser?.presetTimestamp ?: 0,
            pedalTimestamp = localUser?.pedalTimestamp ?: 0
        )
        // Saved locally before the remote call. The remote result is returned as is, with no local
        // rollback on error.
        profileLocalStorage.saveUserData(newCurrentUser)
        return profileRemoteStorage.addLike(remoteUser.info.id, presetId)
    }

    /**
     * Edits the local copy only. remove drops the first matching id, and an absent id leaves the
     * list unchanged while the remote call still runs.
     */
    override suspend fun removeLike(presetId: String): Result<Unit> {
        val user = profileLocalStorage.currentUser.firstOrNull()
            ?: return Result.Error(ErrorEntity.Unknown)
        val newCurrentUser = user.copy(
            likedPresets = user.likedPresets.toMutableList()
                .apply { remove(presetId) }
                .toImmutableList()
        )
        profileLocalStorage.saveUserData(newCurrentUser)
        return profileRemoteStorage.removeLike(user.info.id, presetId)
    }

    /**
     * Returns the cached value from the last remote fetch without fetching.
     */
    override fun getUserRateAppResult(): RateAppRequestState.Result? {
        return userRateAppResult.value
    }

    override suspend fun updateUserRateResult(rateAppResult: RateAppRequestState.Result) {
        // Returns unless the guest flag reads false, so a true flag or no value at all skips the
        // update.
        if (appSettingsRepo.isGuest.firstOrNullWithTimeout(10.seconds) != false) {
            return
        }
        // fetchCurrentUser also refreshes userRateAppResult through syncUserRateApp, so the
        // comparison below is made against the server's current value.
        val user = when (val fetchUserResult = fetchCurrentUser()) {
            is Result.Success -> fetchUserResult.value!!
            is Result.Error -> return
        }
        // When the new result equals what the server already holds, nothing is sent.
        if (rateAppResult == userRateAppResult.value) {
            // Rate Result is valid
            return
        }
        // Platforms other than Android and iOS send nothing.
        when (platform.type) {
            PlatformType.ANDROID -> {
                profileRemoteStorage.setAndroidRateAppResult(
                    userInfoId = user.info.id,
                    rated = rateAppResult.toRatedDto(),
                    date = rateAppResult.date
                )
            }
            PlatformType.IOS -> {
                profileRemoteStorage.setIosRateAppResult(
                    userInfoId = user.info.id,
                    rated = rateAppResult.toRatedDto(),
                    date = rateAppResult.date
                )
            }
            else -> Unit
        }
    }

    /**
     * Runs on the IO dispatcher and returns at the first failed remote step. Steps already done
     * before it, such as an uploaded avatar, stay applied remotely.
     */
    override suspend fun updateCurrentUser(user: User): Result<Unit> = withContext(ioDispatcher) {
        val currentUser = profileLocalStorage.currentUser.firstOrNull()
            ?: return@withContext Result.Error(ErrorEntity.Unknown)
        var newAvatarUrl: CommunityImage.UrlAvatar? = null
        if (user.avatar is CommunityImage.ByteAvatar) {
            val avatarBytes = (user.avatar as CommunityImage.ByteAvatar).byteList.toByteArray()
            val updateAvatarResult = profileRemoteStorage
                .changeUserAvatar("profile_${user.userName}.png", avatarBytes, user)
            when (updateAvatarResult) {
                is Result.Success -> {
                    logAnalyticsEvent(AnalyticsEvent.AVATAR_CHANGED)
                    newAvatarUrl = CommunityImage.UrlAvatar(updateAvatarResult.value)
                }
                is Result.Error -> {
                    return@withContext Result.Error(updateAvatarResult.error)
                }
            }
        }
        // The rename is compared against the local user, so an unchanged name skips the remote
        // call.
        if (user.userName != currentUser.userName) {
            val changeUsernameResult = profileRemoteStorage.changeUsername(user)
            when (changeUsernameResult) {
                is Result.Success -> Unit
                is Result.Error -> return@withContext Result.Error(changeUsernameResult.error)
            }
        }
        // The uploaded URL replaces the byte avatar so both stores keep a URL. Without an upload,
        // the given avatar is kept.
        val newUser = user.copy(avatar = newAvatarUrl ?: user.avatar)
        when (val saveUserResult = profileRemoteStorage.saveUserData(newUser)) {
            is Result.Success -> {
                logAnalyticsEvent(AnalyticsEvent.ACCOUNT_CHANGED)
            }
            is Result.Error -> return@withContext Result.Error(saveUserResult.error)
        }
        profileLocalStorage.saveUserData(newUser)
        return@withContext Result.Success(Unit)
    }

    /**
     * Optimistic update: only extendedPrecision is copied into the local info, while the full
     * settings go to the server. On a remote error, the previous user is written back.
     */
    override suspend fun updateUserSettings(userSettings: UserSettings): Result<Unit> {
        val user = profileLocalStorage.currentUser.firstOrNull()
            ?: return Result.Error(ErrorEntity.Unknown)
        val newInfo = user.info.copy(
            extendedPrecision = userSettings.extendedPrecision
        )
        val newUser = user.copy(info = newInfo)
        profileLocalStorage.saveUserData(newUser)
        return when (val result = profileRemoteStorage.updateUserSettings(user.info.id, userSettings)) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> {
                profileLocalStorage.saveUserData(user)
                Result.Error(result.error)
            }
        }
    }

    /**
     * The loop delays before each fetch, so the first sync happens one delay after construction.
     * Fetch results are ignored, and the loop stops once the coroutine is cancelled.
     */
    private fun runPeriodicUserSync(): Job {
        return coroutineScope.launch {
            while (currentCoroutineContext().isActive) {
                delay(remoteSynchronizationDelay)
                fetchCurrentUser()
            }
        }
    }

    private fun syncUserRateApp(userInfo: UserInfoDto) {
        // Platforms other than Android and iOS have no rating field and clear the cache.
        val ratedResult = when (platform.type) {
            PlatformType.ANDROID -> userInfo.ratedAndroid
            PlatformType.IOS -> userInfo.ratedIOS
            else -> null
        }
        val ratedDate = userInfo.lastFeedbackDate
        if (ratedResult == null || ratedDate == null) {
            userRateAppResult.value = null
        } else {
            // An unrecognised rating string also yields null here through fromRatedDto.
            userRateAppResult.value = RateAppRequestState.Result.fromRatedDto(ratedResult, ratedDate)
        }
    }

    /**
     * Maps the stored rating strings to results that carry the feedback date. Any other string
     * gives null.
     */
    private fun RateAppRequestState.Result.Companion.fromRatedDto(
        ratedValue: String,
        date: LocalDateTime
    ): RateAppRequestState.Result? {
        return when (ratedValue) {
            RateAppResultRatedShownYes -> RateAppRequestState.Result.ShownYes(date)
            RateAppResultRatedShownNo -> RateAppRequestState.Result.ShownNo(date)
            else -> null
        }
    }

    /**
     * Inverse of fromRatedDto, so a value written by updateUserRateResult is read back by
     * syncUserRateApp as the same kind of result.
     */
    private fun RateAppRequestState.Result.toRatedDto(): String {
        return when (this) {
            is RateAppRequestState.Result.ShownYes -> RateAppResultRatedShownYes
            is RateAppRequestState.Result.ShownNo -> RateAppResultRatedShownNo
        }
    }

}

/**
 * Wire values stored in the user info's rated fields, shared by the Android and iOS fields.
 */
private const val RateAppResultRatedShownYes: String = "shown_yes"

private const val RateAppResultRatedShownNo: String = "shown_no"

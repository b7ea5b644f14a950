/*
 * Handles sign-in, guest sign-in, registration, logout and credential checks against the Parse
 * backend, and holds UI state for the authentication dialog. The dialog visibility, the screen it
 * was opened from and a timed "processing" flag live in state flows that callers observe as
 * read-only flows. The login, guest and registration paths store the session token in app settings
 * before running their follow-up Parse queries. Guest sign-in and registration create a user-info
 * object, point the user record at it, read it back and map it into a domain User through
 * generateUser. Logout clears local settings and storage only after the backend logout succeeds.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.core.ParseAuthorization
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCloudFunction
import com.fentatec.neuromultiplatform.data.parse.entity.ParseEmailUsernameAvailability
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseLoginCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseRegistrationCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUpdatingField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse
import com.fentatec.neuromultiplatform.data.parse.entity.RegistrationResponse
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal.PedalLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset.PresetLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset_folder.PresetsFolderLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.profile.ProfileLocalStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.marketing.MarketingRemoteStorage
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.community.AnalyticsOverview
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserAuth
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.usecases.auth.RegistrationStatus
import com.fentatec.neuromultiplatform.domain.usecases.user.GetUserByIdUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.result.fold

import kotlin.time.Duration

import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

internal class AuthRepoImpl : AuthRepo, KoinComponent {

    /**
     * Every dependency is resolved through Koin when the repository is constructed, so all of them
     * must be registered before the first instance is created.
     */
    private val authorizationApi: ParseAuthorization = get()
    private val queryApi: ParseQuery = get()
    private val appSettingsRepo: AppSettingsRepo = get()
    private val profileLocalStorage: ProfileLocalStorage = get()
    private val pedalLocalStorage: PedalLocalStorage = get()
    private val presetFolderLocalStorage: PresetsFolderLocalStorage = get()
    private val presetLocalStorage: PresetLocalStorage = get()
    private val marketingRemoteStorage: MarketingRemoteStorage = get()
    private val profileRepo: ProfileRepo = get()

    private val emailIsAvailable =
        MutableSharedFlow<Boolean>()

    /**
     * Dialog state is kept in state flows so that new collectors get the latest value at once; the
     * screen place starts as an empty string.
     */
    private val isAuthDialogShowed = MutableStateFlow(false)
    private val isAuthProcessing = MutableStateFlow(false)
    private val dialogScreenPlace = MutableStateFlow("")

    /**
     * Both values are written on every call, so hiding the dialog also replaces the stored screen
     * place with whatever screen is passed.
     */
    override fun changeAuthDialogVisibility(showed: Boolean, screen: String) {
        isAuthDialogShowed.update { showed }
        dialogScreenPlace.update { screen }
    }

    /**
     * Each call launches its own coroutine on the Default dispatcher that raises the flag and
     * clears it once the delay has passed. Overlapping calls run independently, so the first delay
     * to end sets the flag back to false.
     */
    override fun setAuthProcessing(authProcessingDelay: Duration) {
        CoroutineScope(Dispatchers.Default).launch {
            isAuthProcessing.value = true
            delay(authProcessingDelay)
            isAuthProcessing.value = false
        }
    }

    /**
     * Clears the flag at once; a coroutine started by setAuthProcessing that is still waiting will
     * set false again when its delay ends.
     */
    override fun resetAuthProcessing() {
        isAuthProcessing.value = false
    }

    override val authProcessing: Flow<Boolean>
        get() = isAuthProcessing.asStateFlow()

    override fun getDialogScreenPlace(): Flow<String> = dialogScreenPlace.asStateFlow()

    /**
     * Returns a snapshot of the current value for callers that do not collect the flow.
     */
    override fun getDialogScreenPlaceValue() = dialogScreenPlace.value

    override fun getAuthVisibilityState(): Flow<Boolean> = isAuthDialogShowed.asStateFlow()


    /**
     * Tries the name as entered and then its lowercase form, and returns the first failure only
     * when both attempts fail. With a session from either attempt, it refreshes the newsletter
     * settings and then rejects the login if a deletion record exists for the user.
     */
    override suspend fun login(
        userName: String,
        password: String
    ): Result<UserAuth> {
        //trying to find by entered name
        val parseUserResponse = when (val result = authorizationApi.login(
            ParseLoginCredentials(userName, password)
        )) {
            is Result.Success -> result.value!!
            is Result.Error -> {
                //if unsuccessful, trying to find by lowerCase name
                when (val retryResult = authorizationApi.login(
                    ParseLoginCredentials(userName.lowercase(), password)
                )) {
                    is Result.Success -> retryResult.value!!
                    is Result.Error -> return Result.Error(retryResult.error)
                }
            }
        }
        // The session token is stored before the user lookup and the deletion check run (both
        // are authorized queries), and it is cleared again if the deletion check rejects the
        // login or fails.
        appSettingsRepo.setSessionToken(parseUserResponse.sessionToken)

        //set subscription info
        (GetUserByIdUseCase().execute(parseUserResponse.objectId).firstOrNull() as? Result.Success<User?>)
            ?.value?.let { u ->
                val hasSub = u.info.optin
                // Both the profile and the pedal newsletter settings take the same optin value; if
                // the user lookup is not a Success or yields null, neither setting is changed.
                appSettingsRepo.setNewsLetterSubscriptionInfoOnProfile(hasSub)
                appSettingsRepo.setNewsLetterSubscriptionInfoOnPedal(hasSub)
            }

        // checking if user has been deleted
        val filteringFields = ParseFilterFields()
            .addSingleField(ParseField.USER_ID, parseUserResponse.objectId)

        // Example: one matching deletion record gives a non-empty list, so the token is cleared
        // and InvalidCredentials is returned even though the Parse login succeeded.
        return queryApi.getAll<JsonObject>(
            parseClass = ParseClass.USER_DELETION_RECORD,
            filteringFields = filteringFields
        ).fold(
            onSuccess = {
                if (it.isNotEmpty()) {
                    appSettingsRepo.setSessionToken(null)
                    Result.Error(ErrorEntity.Login.InvalidCredentials)
                } else
                    Result.Success(
                        UserAuth(
                            id = parseUserResponse.objectId,
                            authToken = parseUserResponse.sessionToken,
                        )
                    )
            },
            onFail = {
                appSettingsRepo.setSessionToken(null)
                Result.Error(it)
            }
        )
    }

    /**
     * Returns true only when one of the two login attempts succeeds and its deletion lookup finds
     * no record; a second failed login gives false.
     */
    override suspend fun checkCredentials(
        userName: String,
        password: String
    ): Boolean {
        // Unlike login, this stores no session token. The deletion lookup runs after a successful
        // login with the name as entered or with the lowercase retry.
        val loginResult = authorizationApi.login(
            ParseLoginCredentials(userName, password)
        ).fold(
            onSuccess = { parseUserResponse -> hasNoDeletionRecord(parseUserResponse.objectId) },
            onFail = {
                authorizationApi.login(
                    ParseLoginCredentials(userName.lowercase(), password)
                ).fold(
                    onSuccess = { retryResponse -> hasNoDeletionRecord(retryResponse.objectId) },
                    onFail = { false }
                )
            }
        )
        return loginResult
    }

    // checking if user has been deleted; a failed lookup counts as deleted
    private suspend fun hasNoDeletionRecord(userId: String): Boolean =
        queryApi.getAll<JsonObject>(
            parseClass = ParseClass.USER_DELETION_RECORD,
            filteringFields = ParseFilterFields().addSingleField(ParseField.USER_ID, userId)
        ).fold(
            onSuccess = { it.isEmpty() },
            onFail = { false }
        )

    /**
     * Returns true when there is no current user or the user has no id. Otherwise the result is
     * true only if the deletion lookup returns records, and a failed lookup gives false. The
     * return inside let leaves the whole function.
     */
    override suspend fun getIsUserDeleted(): Boolean {
        return profileRepo.getCurrentUser()?.id?.let { currentUserId ->
            // checking if user has been deleted
            val filteringFields = ParseFilterFields()
                .addSingleField(ParseField.USER_ID, currentUserId)

            return queryApi.getAll<JsonObject>(
                parseClass = ParseClass.USER_DELETION_RECORD,
                filteringFields = filteringFields
            ).fold(
                onSuccess = {
                    !it.isEmpty()
                },
                onFail = {
                    false
                }
            )
        } ?: true
    }

    /**
     * Runs five steps in order: anonymous login, storing the token, creating the info object,
     * linking it to the user, and reading it back. The first step that fails returns its error,
     * and the work of the earlier steps stays in place.
     */
    override suspend fun logInGuest(): Result<User> {
        val anonymousLoginResult = authorizationApi.logInGuest().fold(
            onSuccess = { it },
            onFail = { return Result.Error(it) }
        )
        // Stored before any of the queries below run, and it stays stored if one of them fails.
        appSettingsRepo.setSessionToken(anonymousLoginResult.sessionToken)

        // creating info-object
        val newObject = ParseUserInfoObjectResponse(
            username = anonymousLoginResult.username
        )
        // The objectId from this response is reused twice: as the pointer target set on the user
        // and as the id of the object read back at the end.
        val createUserInfoResponse = queryApi.add(
            parseClass = ParseClass.USER_INFO_OBJECT,
            newObject = newObject,
            encodeDefault = true
        ).fold(
            onSuccess = { it },
            onFail = { return Result.Error(it) }
        )


        //updating user-info
        val fields = ParseFilterFields().addSingleUpdateField(
            ParseUpdatingField.AddPointer(
                field = ParseField.USER_INFO_OBJECT,
                objectId = createUserInfoResponse.objectId,
                className = ParseClass.USER_INFO_OBJECT.className
            )
        )
        // Adds a pointer field on the user record that refers to the new info object, using the
        // info class name as the pointer's class.
        val updateUserRequest = queryApi.updateUser(anonymousLoginResult.objectId, fields)
        if (updateUserRequest is Result.Error)
            return Result.Error(updateUserRequest.error)

        //saving user to storage
        return queryApi.get<ParseUserInfoObjectResponse>(
            parseClass = ParseClass.USER_INFO_OBJECT,
            objectId = createUserInfoResponse.objectId
        ).fold(
            onSuccess = { userInfo ->
                Result.Success(
                    generateUser(
                        userName = "Guest",
                        signUpResponse = RegistrationResponse(
                            objectId = anonymousLoginResult.objectId,
                            createdAt = anonymousLoginResult.createdAt,
                            sessionToken = anonymousLoginResult.sessionToken
                        ),
                        userInfo = userInfo
                    ).also {
                        // Only the guest path saves the built User through profileRepo;
                        // createAccount returns its User without saving it.
                        profileRepo.saveUserData(it)
                    }

                )
            },
            onFail = {
                Result.Error(it)
            }
        )

    }

    /**
     * If the backend logout fails, the method returns early and clears no local data. On success,
     * app settings and then the profile, pedal, preset and preset-folder stores are cleared in
     * that order.
     */
    override suspend fun logOut(): Result<Unit> {
        authorizationApi.logOut().fold(
            onSuccess = { },
            onFail = { return Result.Error(it) }
        )
        appSettingsRepo.clear()
        profileLocalStorage.clear()
        pedalLocalStorage.clear()
        presetLocalStorage.clear()
        presetFolderLocalStorage.clear()
        return Result.Success(Unit)
    }

    /**
     * Follows the same sign-up, info object, pointer and read-back sequence as logInGuest. Before
     * the info object is created it stores the session token and writes the optin choice to both
     * newsletter settings, and those writes remain if a later step fails.
     */
    override suspend fun createAccount(
        email: String,
        userName: String,
        password: String,
        optin: Boolean
    ): Result<User> {
        val signUpResponse = authorizationApi.signUp(
            ParseRegistrationCredentials(userName, password, email)
        ).fold(
            onSuccess = { it },
            onFail = { return Result.Error(it) }
        )

        appSettingsRepo.setSessionToken(signUpResponse.sessionToken)
        appSettingsRepo.setNewsLetterSubscriptionInfoOnProfile(optin)
        appSettingsRepo.setNewsLetterSubscriptionInfoOnPedal(optin)

        // creating info-object
        val newObject = ParseUserInfoObjectResponse(
            email = email,
            username = userName,
            optin = optin
        )
        val createUserInfoResponse = queryApi.add(
            parseClass = ParseClass.USER_INFO_OBJECT,
            newObject = newObject,
            encodeDefault = true
        ).fold(
            onSuccess = { it },
            onFail = { return Result.Error(it) }
        )


        //updating user-info
        val fields = ParseFilterFields().addSingleUpdateField(
            ParseUpdatingField.AddPointer(
                field = ParseField.USER_INFO_OBJECT,
                objectId = createUserInfoResponse.objectId,
                className = ParseClass.USER_INFO_OBJECT.className
            )
        )
        val updateUserRequest = queryApi.updateUser(signUpResponse.objectId, fields)
        if (updateUserRequest is Result.Error)
            return Result.Error(updateUserRequest.error)

        //registering user to marketing (if optin)
        if (optin)
            // Only runs when optin is true; its return value is not read, so the registration
            // result does not depend on it.
            marketingRemoteStorage.createMarketingSubscription(email)

        // The info object is read back after creation so the returned User carries the fields as
        // the backend holds them.
        return queryApi.get<ParseUserInfoObjectResponse>(
            parseClass = ParseClass.USER_INFO_OBJECT,
            objectId = createUserInfoResponse.objectId
        ).fold(
            onSuccess = { userInfo ->
                Result.Success(
                    generateUser(
                        userName = userName,
                        signUpResponse = signUpResponse,
                        userInfo = userInfo
                    )
                )
            },
            onFail = {
                Result.Error(it)
            }
        )

    }

    /**
     * Takes the user id from the registration response and the user name from the caller; all
     * other profile data comes from the info object. The avatar URL is null, the followers list is
     * empty, and rating and timestamps are zero. Role is taken from aboutMe and verified from the
     * artist flag. Example: followersCount 12, downloadCount 40 and likeCount 7 give
     * AnalyticsOverview(12, 0, 40, 7).
     */
    private fun generateUser(
        userName: String,
        signUpResponse: RegistrationResponse,
        userInfo: ParseUserInfoObjectResponse
    ) = User(
        id = signUpResponse.objectId,
        firstName = userInfo.firstName,
        lastName = userInfo.lastName,
        userName = userName,
        email = userInfo.email,
        avatar = CommunityImage.UrlAvatar(null),
        role = userInfo.aboutMe,
        info = userInfo.run {
            // Inside run, objectId, socialLinks, optin and extendedPrecision resolve on userInfo,
            // so the UserInfo id is the info object's id and not the user id.
            UserInfo(
                objectId,
                avatarsUrls = persistentListOf(),
                fullDescription = userInfo.description,
                websiteUrl = userInfo.artistLink,
                youtubeUrl = socialLinks.youtube,
                instagramUrl = socialLinks.instagram,
                twitterUrl = socialLinks.twitter,
                facebookUrl = socialLinks.facebook,
                soundCloudUrl = socialLinks.soundcloud,
                tikTokUrl = userInfo.socialLinks.tiktok,
                optin = optin,
                extendedPrecision = extendedPrecision
            )
        },
        analyticsOverview = AnalyticsOverview(userInfo.followersCount, 0, userInfo.downloadCount, userInfo.likeCount),
        userRating = 0,
        followers = persistentListOf(),
        following = userInfo.followingUsers.toImmutableList(),
        likedPresets = userInfo.liked_presets.toImmutableList(),
        verified = userInfo.artist,
        presetsFolderTimestamp = 0L,
        presetTimestamp = 0L,
        pedalTimestamp = 0L
    )

    /**
     * The cloud function returns a text message that RegistrationStatus.fromMessage turns into a
     * status; a failed call is passed through unchanged as an error.
     */
    override suspend fun isEmailOrUsernameAlreadyRegistered(
        email: String,
        userName: String
    ): Result<RegistrationStatus> {
        val cloudCodeResponse: Result<String> = queryApi.cloudCodeWithParams(
            parseCloudFunction = ParseCloudFunction.EMAIL_USERNAME_CHECK,
            params = ParseEmailUsernameAvailability(
                username = userName,
                email = email
            )
        )
        return cloudCodeResponse.fold(
            onSuccess = { cloudCodeResult ->
                Result.Success(
                    RegistrationStatus.fromMessage(cloudCodeResult)
                )
            },
            onFail = {
                Result.Error(it)
            }
        )
    }

    /**
     * Delegates directly to queryApi and returns its result unchanged.
     */
    override suspend fun resetPassword(
        email: String
    ): Result<Unit> {
        val result = queryApi.resetPassword(email)
        return result
    }

}

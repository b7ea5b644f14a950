/*
 * Reads and writes user profile data through an injected ParseQuery client. Each user has a user
 * record plus a separate user-info object, and the user record holds that object's id. Reads fetch
 * the user record first, then the info object, and merge the two. Profile, avatar, opt-in,
 * settings, likes and rating results are written to the info object; password, username and the
 * sync timestamps are written to the user record. Most methods hand back ParseQuery errors
 * unchanged, but getCurrentUser returns null on any failure and the three timestamp setters ignore
 * the result.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseSocialLinks
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUpdatingField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserDeletionRecord
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse
import com.fentatec.neuromultiplatform.data.parse.entity.toDtoEntity
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.CommunityImageDto
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.UserDto
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserSettings
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.persistentListOf
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.json.Json

/**
 * Keeps no cache or mutable state between calls, so its methods can be called in any order; each
 * call goes straight to ParseQuery.
 */
class ProfileRemoteStorageImpl(
    private val parseQuery: ParseQuery
) : ProfileRemoteStorage {

    /**
     * In this file json only encodes ParseSocialLinks in saveUserData. ignoreUnknownKeys affects
     * decoding only, so it has no effect on that encoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Failure of either request becomes null, so callers cannot tell which lookup failed or why.
     */
    override suspend fun getCurrentUser(): UserDto? {
        val parseUserResult = parseQuery.getCurrentUser()
        val parseUser = when (parseUserResult) {
            is Result.Success -> parseUserResult.value!!
            is Result.Error -> return null
        }
        // This must run after the user fetch, because the info object id comes from the user's
        // userInfoObject pointer.
        val userInfoResult = parseQuery.get<ParseUserInfoObjectResponse>(
            ParseClass.USER_INFO_OBJECT,
            parseUser.userInfoObject.objectId
        )
        val userInfo = when (userInfoResult) {
            is Result.Success -> userInfoResult.value!!
            is Result.Error -> return null
        }
        // photo may be absent, so CommunityImageDto can receive a null URL.
        return parseUser.toDtoEntity(
            userInfo,
            CommunityImageDto(userInfo.photo?.url)
        )
    }

    /**
     * Follows the same two-step lookup as getCurrentUser, but returns the first error it meets and
     * builds a domain User instead of a DTO.
     */
    override suspend fun getUserById(userId: String): Result<User> {
        val parseUserResult = parseQuery.getUser(userId)
        val parseUser = when (parseUserResult) {
            is Result.Success -> parseUserResult.value!!
            is Result.Error -> return Result.Error(parseUserResult.error)
        }
        val userInfoResult = parseQuery.get<ParseUserInfoObjectResponse>(
            ParseClass.USER_INFO_OBJECT,
            parseUser.userInfoObject.objectId
        )
        val userInfo = when (userInfoResult) {
            is Result.Success -> userInfoResult.value!!
            is Result.Error -> return Result.Error(userInfoResult.error)
        }
        return Result.Success(
            parseUser.toEntity(
                userInfo,
                CommunityImage.UrlAvatar(userInfo.photo?.url)
            )
        )
    }

    override suspend fun getUsersByIds(userIds: List<String>): Result<List<User>> {
        // One request filters users by OBJECT_ID with an "in" list, instead of one request per id.
        val parseUserListResult = parseQuery.getAllUser<ParseUserResponse>(
            filteringFields = ParseFilterFields().addFieldIn(field = ParseField.OBJECT_ID, value = userIds)
        )
        val parseUserList = when (parseUserListResult) {
            is Result.Success -> parseUserListResult.value!!
            is Result.Error -> return Result.Error(parseUserListResult.error)
        }
        // The info ids are collected in the same order as the users that were returned, so ids
        // that matched no user add no info ids.
        val userObjectIdList = parseUserList.map { parseUser -> parseUser.userInfoObject.objectId }

        // The info objects are fetched in a single filtered query, and 1000 is passed as the page
        // size.
        val userInfoListResult = parseQuery.getAll<ParseUserInfoObjectResponse>(
            parseClass = ParseClass.USER_INFO_OBJECT,
            filteringFields = ParseFilterFields()
                .addFieldIn(field = ParseField.OBJECT_ID, value = userObjectIdList),
            pageSize = 1000
        )
        val userInfoList = when (userInfoListResult) {
            is Result.Success -> userInfoListResult.value!!
            is Result.Error -> return Result.Error(userInfoListResult.error)
        }

        // Joins each user to its info object by objectId. A user whose info object is missing from
        // the response is dropped instead of failing the call. For example, with users a, b and c
        // where only a and c have info returned, the result is [a, c]. Each user runs a linear
        // find, so cost grows with users × infos.
        val userEntityList = parseUserList.mapNotNull { parseUser ->
            val response: ParseUserInfoObjectResponse = userInfoList.find { it.objectId == parseUser.userInfoObject.objectId }
                ?: return@mapNotNull null

            parseUser.toEntity(
                response,
                CommunityImage.UrlAvatar(response.photo?.url)
            )
        }
        return Result.Success(userEntityList)
    }

    /**
     * Every field goes into one update of the info object whose id is user.info.id. Nullable names
     * and texts are sent as empty strings, so a null value clears the stored field instead of
     * leaving it unchanged. DESCRIPTION takes user.role.
     */
    override suspend fun saveUserData(user: User): Result<Unit> {
        val updateResult = parseQuery.update(
            parseClass = ParseClass.USER_INFO_OBJECT,
            objectId = user.info.id,
            filterFields = ParseFilterFields()
                .addSingleField(ParseField.USERNAME, user.userName)
                .addSingleField(ParseField.FIRST_NAME, user.firstName.orEmpty())
                .addSingleField(ParseField.LAST_NAME, user.lastName.orEmpty())
                .addSingleField(ParseField.DESCRIPTION, user.role.orEmpty())
                .addSingleField(ParseField.OPT_IN, user.info.optin)
                .addSingleField(ParseField.SHORT_BIO, user.info.fullDescription.orEmpty())
                .addSingleField(
                    field = ParseField.SOCIAL_LINKS,
                    value = json.encodeToJsonElement(
                        ParseSocialLinks.serializer(),
                        ParseSocialLinks(
                            website = user.info.websiteUrl,
                            youtube = user.info.youtubeUrl,
                            twitter = user.info.twitterUrl,
                            facebook = user.info.facebookUrl,
                            instagram = user.info.instagramUrl,
                            soundcloud = user.info.soundCloudUrl,
                            tiktok = user.info.tikTokUrl
                        ))
                )
        )
        return when (updateResult) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> Result.Error(updateResult.error)
        }
    }

    /**
     * The upload must succeed before the info object is updated, because the update needs the
     * file's url and name. If the update fails, the uploaded file stays uploaded and only the
     * error is returned.
     */
    override suspend fun changeUserAvatar(
        fileName: String,
        image: ByteArray,
        user: User
    ): Result<String> {
        val uploadImageResult = parseQuery.uploadImage(fileName, image)
        val uploadImageResponse = when (uploadImageResult) {
            is Result.Success -> uploadImageResult.value!!
            is Result.Error -> return Result.Error(uploadImageResult.error)
        }
        val updateResult = parseQuery.update(
            objectId = user.info.id,
            parseClass = ParseClass.USER_INFO_OBJECT,
            filterFields = ParseFilterFields()
                .addSingleUpdateField(
                    ParseUpdatingField.AddFile(
                        field = ParseField.PHOTO,
                        url = uploadImageResponse.url,
                        name = uploadImageResponse.name
                    )
                )
        )
        // On success the caller gets the uploaded file's URL, so it can show the new avatar
        // without fetching the user again.
        return when (updateResult) {
            is Result.Success -> Result.Success(uploadImageResponse.url)
            is Result.Error -> Result.Error(updateResult.error)
        }
    }

    /**
     * The new password is written to the user record, and the session token from the response is
     * what this method returns.
     */
    override suspend fun changePassword(newPassword: String, userId: String): Result<String> {
        val updateResult = parseQuery.updateUser(
            userId = userId,
            filterFields = ParseFilterFields().addSingleField(ParseField.PASSWORD, newPassword)
        )
        return when (updateResult) {
            is Result.Success -> {
                val sessionToken = updateResult.value!!.sessionToken
                // A success without a usable token is turned into ErrorEntity.Unknown, so callers
                // never get an empty token.
                if (sessionToken.isNullOrEmpty()) {
                    Result.Error(ErrorEntity.Unknown)
                } else {
                    Result.Success(sessionToken)
                }
            }
            is Result.Error -> Result.Error(updateResult.error)
        }
    }

    /**
     * Writes the username to the user record addressed by user.id. saveUserData writes USERNAME to
     * the info object instead.
     */
    override suspend fun changeUsername(user: User): Result<Unit> {
        val updateResult = parseQuery.updateUser(
            user.id,
            ParseFilterFields().addSingleField(field = ParseField.USERNAME, value = user.userName)
        )
        return when (updateResult) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> Result.Error(updateResult.error)
        }
    }

    /**
     * Changes only the OPT_IN field of the info object and leaves every other profile field as it
     * is.
     */
    override suspend fun changeOptinState(optin: Boolean, userInfoId: String): Result<Unit> {
        val updateResult = parseQuery.update(
            parseClass = ParseClass.USER_INFO_OBJECT,
            objectId = userInfoId,
            filterFields = ParseFilterFields()
                .addSingleField(ParseField.OPT_IN, optin)
        )
        return when (updateResult) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> Result.Error(updateResult.error)
        }
    }

    /**
     * Only extendedPrecision is sent from UserSettings; no other setting is written here.
     */
    override suspend fun updateUserSettings(
        userInfoId: String,
        userSettings: UserSettings
    ): Result<Unit> {
        val updateResult = parseQuery.update(
            parseClass = ParseClass.USER_INFO_OBJECT,
            objectId = userInfoId,
            filterFields = ParseFilterFields()
                .addSingleField(ParseField.EXTENDED_PRECISION, userSettings.extendedPrecision)
        )
        return when (updateResult) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> Result.Error(updateResult.error)
        }
    }

    /**
     * No user object is changed or removed here. The only effect is a new USER_DELETION_RECORD
     * object that holds the user id.
     */
    override suspend fun deleteAccount(userId: String): Result<Unit> {
        val addResult = parseQuery.add(
            parseClass = ParseClass.USER_DELETION_RECORD,
            newObject = ParseUserDeletionRecord(userId)
        )
        return when (addResult) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> Result.Error(addResult.error)
        }
    }

    /**
     * There is no return value, so a failed update is invisible to the caller; the same holds for
     * the other two timestamp setters.
     */
    override suspend fun setPresetsFolderTimestamp(userId: String, timestamp: Long) {
        parseQuery.updateUser(
            userId = userId,
            filterFields = ParseFilterFields()
                .addSingleField(field = ParseField.PRESETS_FOLDER_TIMESTAMP, value = timestamp)
        )
    }

    override suspend fun setPresetTimestamp(userId: String, timestamp: Long) {
        parseQuery.updateUser(
            userId = userId,
            filterFields = ParseFilterFields()
                .addSingleField(field = ParseField.PRESET_TIMESTAMP, value = timestamp)
        )
    }

    override suspend fun setPedalTimestamp(userId: String, timestamp: Long) {
        parseQuery.updateUser(
            userId = userId,
            filterFields = ParseFilterFields()
                .addSingleField(field = ParseField.PEDAL_TIMESTAMP, value = timestamp)
        )
    }

    /**
     * AddUnique with a one-element list adds presetId to LIKED_PRESET only if it is not there yet,
     * so liking twice keeps a single entry.
     */
    override suspend fun addLike(userInfoId: String, presetId: String): Result<Unit> {
        val updateResult = parseQuery.update(
            parseClass = ParseClass.USER_INFO_OBJECT,
            objectId = userInfoId,
            filterFields = ParseFilterFields().addSingleUpdateField(
                ParseUpdatingField.AddUnique(
                    field = ParseField.LIKED_PRESET,
                    value = persistentListOf(presetId)
                )
            )
        )
        return when (updateResult) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> Result.Error(updateResult.error)
        }
    }

    /**
     * Remove takes every occurrence of presetId out of LIKED_PRESET, and is the counterpart of
     * addLike on the same field.
     */
    override suspend fun removeLike(userInfoId: String, presetId: String): Result<Unit> {
        val updateResult = parseQuery.update(
            parseClass = ParseClass.USER_INFO_OBJECT,
            objectId = userInfoId,
            filterFields = ParseFilterFields().addSingleUpdateField(
                ParseUpdatingField.Remove(
                    field = ParseField.LIKED_PRESET,
                    value = persistentListOf(presetId)
                )
            )
        )
        return when (updateResult) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> Result.Error(updateResult.error)
        }
    }

    override suspend fun setIosRateAppResult(
        userInfoId: String,
        rated: String,
        date: LocalDateTime
    ): Result<Unit> {
        // Shares setRateAppResult with the Android variant and differs only in the field that
        // receives the rating.
        return setRateAppResult(
            userInfoId = userInfoId,
            parseField = ParseField.RATED_IOS,
            rated = rated,
            date = date
        )
    }

    override suspend fun setAndroidRateAppResult(
        userInfoId: String,
        rated: String,
        date: LocalDateTime
    ): Result<Unit> {
        return setRateAppResult(
            userInfoId,
            ParseField.RATED_ANDROID,
            rated,
            date
        )
    }

    /**
     * The rating and the feedback date go out in one update request. The rating is stored under
     * the platform field the caller chose.
     */
    private suspend fun setRateAppResult(
        userInfoId: String,
        parseField: ParseField,
        rated: String,
        date: LocalDateTime
    ): Result<Unit> {
        val updateResult = parseQuery.update(
            parseClass = ParseClass.USER_INFO_OBJECT,
            objectId = userInfoId,
            filterFields = ParseFilterFields()
                .addSingleField(parseField, rated)
                .addSingleUpdateField(ParseUpdatingField.SetDate(ParseField.LAST_FEEDBACK_DATE, date.toString()))
        )
        return when (updateResult) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> Result.Error(updateResult.error)
        }
    }
}

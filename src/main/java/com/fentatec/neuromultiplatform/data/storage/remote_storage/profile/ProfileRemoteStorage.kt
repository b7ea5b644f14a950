/*
 * Declares the remote-storage contract for user profiles: reading users, editing profile fields
 * and settings, likes, app-rating results, account deletion and sync timestamps. Most operations
 * report success or failure through Result, but getCurrentUser signals absence with null and the
 * three timestamp setters return nothing, so callers get no failure value from them. Reads of
 * other users yield domain User values rather than DTOs.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile

import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.UserDto
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserSettings
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.datetime.LocalDateTime

interface ProfileRemoteStorage {
    /**
     * Unlike the other reads this yields a raw UserDto, which toEntity turns into a User.
     */
    suspend fun getCurrentUser(): UserDto?
    suspend fun getUserById(userId: String): Result<User>
    suspend fun getUsersByIds(userIds: List<String>): Result<List<User>>

    suspend fun saveUserData(user: User): Result<Unit>
    suspend fun changeUserAvatar(
        fileName: String,
        image: ByteArray,
        user: User
    ): Result<String>

    suspend fun changePassword(
        newPassword: String,
        userId: String
    ): Result<String>

    suspend fun changeUsername(user: User): Result<Unit>

    /**
     * Keyed by userInfoId, while password, deletion and timestamp calls take userId instead.
     */
    suspend fun changeOptinState(
        optin: Boolean,
        userInfoId: String
    ): Result<Unit>

    suspend fun updateUserSettings(userInfoId: String, userSettings: UserSettings): Result<Unit>

    suspend fun deleteAccount(userId: String): Result<Unit>
    suspend fun setPresetsFolderTimestamp(userId: String, timestamp: Long)
    suspend fun setPresetTimestamp(userId: String, timestamp: Long)
    suspend fun setPedalTimestamp(userId: String, timestamp: Long)
    suspend fun addLike(userInfoId: String, presetId: String): Result<Unit>
    suspend fun removeLike(userInfoId: String, presetId: String): Result<Unit>
    suspend fun setIosRateAppResult(userInfoId: String, rated: String, date: LocalDateTime): Result<Unit>
    suspend fun setAndroidRateAppResult(userInfoId: String, rated: String, date: LocalDateTime): Result<Unit>
}

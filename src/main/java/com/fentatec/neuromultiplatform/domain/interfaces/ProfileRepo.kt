/*
 * Declares access to the current user and other users, account actions, preset likes and the
 * stored rate-app result. Most writes return a nullable Result.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserSettings
import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppRequestState
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.Flow

interface ProfileRepo {
    /**
     * Suspending one-off read; currentUserFlow gives the streamed form. Both may yield null.
     */
    suspend fun getCurrentUser(): User?
    val currentUserFlow: Flow<User?>
    /**
     * Up to three layers may be absent: the emitted Result, the User inside it and, for
     * getUsersByIds, the list.
     */
    fun getUserById(userId: String): Flow<Result<User?>?>
    fun getUsersByIds(userIds: List<String>): Flow<Result<List<User>?>?>

    /**
     * fetchCurrentUser wraps a nullable User in a nullable Result. By contrast, saveUserData and
     * updateUserRateResult return no Result, and getUserRateAppResult reads without suspending.
     */
    suspend fun fetchCurrentUser(): Result<User?>?
    suspend fun updateCurrentUser(user: User): Result<Unit>?
    suspend fun updateUserSettings(userSettings: UserSettings): Result<Unit>?
    suspend fun saveUserData(user: User)
    suspend fun changePassword(newPassword: String): Result<Unit>?
    suspend fun subscribeToNewsLetters(): Result<Unit>?
    suspend fun deleteAccount(): Result<Unit>?
    suspend fun addLike(presetId: String): Result<Unit>?
    suspend fun removeLike(presetId: String): Result<Unit>?
    fun getUserRateAppResult(): RateAppRequestState.Result?
    suspend fun updateUserRateResult(rateAppResult: RateAppRequestState.Result)
}

/*
 * Authentication contract: it tracks whether the auth dialog is shown and which screen opened it,
 * both as Flows, with getDialogScreenPlaceValue as a synchronous read of the screen. A processing
 * flag is set with a Duration argument and cleared by resetAuthProcessing. Account operations are
 * suspend calls returning Result, while checkCredentials and getIsUserDeleted return bare
 * Booleans.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserAuth
import com.fentatec.neuromultiplatform.domain.usecases.auth.RegistrationStatus
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow

interface AuthRepo {
    fun changeAuthDialogVisibility(showed: Boolean, screen: String)
    fun setAuthProcessing(authProcessingDelay: Duration)
    fun resetAuthProcessing()
    val authProcessing: Flow<Boolean>
    fun getDialogScreenPlace(): Flow<String>
    fun getDialogScreenPlaceValue(): String
    fun getAuthVisibilityState(): Flow<Boolean>
    suspend fun login(userName: String, password: String): Result<UserAuth>
    suspend fun checkCredentials(userName: String, password: String): Boolean
    suspend fun getIsUserDeleted(): Boolean
    suspend fun logInGuest(): Result<User>
    suspend fun logOut(): Result<Unit>
    suspend fun createAccount(email: String, userName: String, password: String, optin: Boolean): Result<User>
    /**
     * RegistrationStatus.fromMessage falls back to NOT_REGISTERED for any message it does not
     * recognise.
     */
    suspend fun isEmailOrUsernameAlreadyRegistered(email: String, userName: String): Result<RegistrationStatus>
    suspend fun resetPassword(email: String): Result<Unit>
}

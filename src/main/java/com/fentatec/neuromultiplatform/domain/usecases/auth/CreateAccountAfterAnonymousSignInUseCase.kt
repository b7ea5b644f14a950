/*
 * Turns an anonymous session into a registered account while keeping the anonymous user's pedals.
 * An availability check runs first, and each taken-name outcome becomes a create-account error.
 * The anonymous user's pedals are read before the logout call. Auth processing is reset on every
 * failure path after logout and once more at the end. On success, the pedals are re-added under
 * the new user's id and the first dialog screen place is returned.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CreateAccountAfterAnonymousSignInUseCase : KoinComponent {
    private val authRepo: AuthRepo = get()
    private val pedalRepo: PedalRepo = get()
    private val profileRepo: ProfileRepo = get()
    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    suspend fun execute(
        userName: String,
        email: String,
        password: String,
        optIn: Boolean,
    ): Result<String> {
        // A lookup error is returned unchanged. A Success whose status is none of the three taken
        // cases falls through to account creation.
        val result = authRepo.isEmailOrUsernameAlreadyRegistered(email, userName)

        when (result) {
            is Result.Success -> {
                when (result.value) {
                    RegistrationStatus.REGISTERED_BY_USERNAME -> return Result.Error(ErrorEntity.CreateAccount.UserNameIsAlreadyUsed)
                    RegistrationStatus.REGISTERED_BY_EMAIL -> return Result.Error(ErrorEntity.CreateAccount.EmailIsAlreadyUsed)
                    RegistrationStatus.REGISTERED_BY_EMAIL_AND_USERNAME -> return Result.Error(ErrorEntity.CreateAccount.AllDataIsAlreadyUsed)
                    else -> {}
                }
            }
            is Result.Error -> return Result.Error(result.error)
        }

        // save anonymous user pedals
        val anonymousUser = profileRepo.getCurrentUser() ?: return Result.Error(ErrorEntity.Unknown)
        // Only the first emission is taken; a flow that completes empty yields an empty list, so
        // nothing is copied.
        val anonymousPedals = pedalRepo.getPedalsByUserID(anonymousUser.id).firstOrNull() ?: persistentListOf()

        // log out from anonymous
        when (val logOutResult = LogOutUseCase().execute()) {
            is Result.Success -> {}
            is Result.Error -> {
                authRepo.resetAuthProcessing()
                return Result.Error(logOutResult.error)
            }
        }

        // Marks auth as processing for one minute around account creation.
        authRepo.setAuthProcessing(1.toDuration(DurationUnit.MINUTES))
        // create the account
        val signIntResult = authRepo.createAccount(email, userName, password, optIn)
        val userAuth = when (signIntResult) {
            is Result.Success -> signIntResult.value!!
            is Result.Error -> {
                authRepo.resetAuthProcessing()
                return Result.Error(signIntResult.error)
            }
        }
        // set is guest to false
        appSettingsRepo.setIsGuest(false)

        // set current user
        appSettingsRepo.setCurrentUser(userAuth.id)

        // copy pedals from anonymous account
        anonymousPedals.forEach {
            // Each copy keeps its other fields and only takes the new account's id as creator.
            val copyPedal = it.copy(
                creatorId = userAuth.id,
            )
            pedalRepo.addNewPedal(copyPedal)
        }
        authRepo.resetAuthProcessing()
        profileRepo.fetchCurrentUser()

        // Suspends until the dialog screen place flow emits, then returns that first value.
        return Result.Success(authRepo.getDialogScreenPlace().first())
    }
}

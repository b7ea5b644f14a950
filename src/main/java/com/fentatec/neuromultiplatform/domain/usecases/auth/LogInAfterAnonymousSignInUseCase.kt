/*
 * Upgrades a guest session to a credentialed account. It checks the credentials, snapshots the
 * current guest user's pedals, logs the guest out and logs in with the credentials. It then stores
 * the new identity in app settings and re-adds the snapshotted pedals under the new user id. An
 * auth-processing flag is set for one minute around login and reset on the failure paths after the
 * credential check and on success.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class LogInAfterAnonymousSignInUseCase : KoinComponent {
    private val authRepo: AuthRepo = get()
    private val pedalRepo: PedalRepo = get()
    private val profileRepo: ProfileRepo = get()
    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    suspend fun execute(userName: String, password: String): Result<String> {

        // Credentials are checked before anything is torn down, so a rejected password leaves the
        // guest session untouched.
        if (!authRepo.checkCredentials(userName, password)) {
            authRepo.resetAuthProcessing()
            return Result.Error(ErrorEntity.Login.InvalidCredentials)
        }

        val guestUser = profileRepo.getCurrentUser() ?: return Result.Error(ErrorEntity.Unknown)
        // Only the first emission is read; a flow that completes without emitting gives an empty
        // list, so no pedals are transferred.
        val guestPedals = pedalRepo.getPedalsByUserID(guestUser.id).firstOrNull() ?: persistentListOf()

        when (val logOutResult = LogOutUseCase().execute()) {
            is Result.Success -> Unit
            is Result.Error -> {
                authRepo.resetAuthProcessing()
                return Result.Error(logOutResult.error)
            }
        }

        // Marks login in progress for one minute; each failure below resets it before returning.
        authRepo.setAuthProcessing(1.toDuration(DurationUnit.MINUTES))
        val result = authRepo.login(userName, password)

        val userAuth = when (result) {
            is Result.Success -> result.value!!
            is Result.Error -> {
                authRepo.resetAuthProcessing()
                return Result.Error(result.error)
            }
        }

        appSettingsRepo.setIsGuest(false)
        appSettingsRepo.setCurrentUser(userAuth.id)
        appSettingsRepo.setSessionToken(userAuth.authToken)

        // Transfer the guest's pedals to the logged-in account
        guestPedals.forEach {
            // Each pedal is copied with creatorId set to the new account id, keeping its other
            // fields.
            pedalRepo.addNewPedal(
                pedal = it.copy(
                    creatorId = userAuth.id
                )
            )
        }
        authRepo.resetAuthProcessing()
        profileRepo.fetchCurrentUser()
        // Suspends until the flow emits once; first() throws if the flow completes without
        // emitting.
        val nextDialogPlace = authRepo.getDialogScreenPlace().first()

        return Result.Success(nextDialogPlace)
    }
}

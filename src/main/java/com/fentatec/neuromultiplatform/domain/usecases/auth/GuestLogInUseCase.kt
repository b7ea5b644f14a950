/*
 * Logs in as a guest, then stores the device id, the new user's id and the guest flag in app
 * settings and asks the profile repository to fetch the current user. A failed login returns its
 * error and skips all later steps.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GuestLogInUseCase: KoinComponent {
    private val authRepo: AuthRepo = get()
    private val appSettingsRepo: AppSettingsRepo = get()
    private val profileRepo: ProfileRepo = get()
    @NativeCoroutines
    suspend fun execute(): Result<Unit> {
        val userAuth = when(val result = authRepo.logInGuest()) {
            is Result.Success -> {
                // A null success value throws here instead of becoming an error result.
                result.value!!
            }
            is Result.Error -> return Result.Error(result.error)
        }
        appSettingsRepo.setDeviceId()
        appSettingsRepo.setCurrentUser(userAuth.id)
        appSettingsRepo.setIsGuest(true)
        profileRepo.fetchCurrentUser()
        return Result.Success(Unit)
    }
}

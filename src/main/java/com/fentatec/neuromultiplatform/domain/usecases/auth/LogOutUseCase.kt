/*
 * Logs the current user out by delegating to the injected AuthRepo and returning its Result
 * unchanged; the guest-upgrade login runs it before logging in again.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class LogOutUseCase : KoinComponent {
    private val authRepo: AuthRepo = get()

    @NativeCoroutines
    suspend fun execute(): Result<Unit> {
        return authRepo.logOut()
    }
}

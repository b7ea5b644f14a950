/*
 * Passes a password reset for an email to the injected auth repository and returns the
 * repository's Result unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ResetPasswordUseCase : KoinComponent {
    /**
     * Koin resolves this when the use case is constructed.
     */
    private val authRepo: AuthRepo = get()

    suspend fun execute(email: String): Result<Unit> {
        return authRepo.resetPassword(email)
    }
}

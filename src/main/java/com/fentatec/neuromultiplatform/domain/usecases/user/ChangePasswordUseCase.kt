/*
 * Forwards a password change to the ProfileRepo resolved from Koin and returns that repository's
 * Result unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ChangePasswordUseCase: KoinComponent {
    private val profileRepo: ProfileRepo = get()

    /**
     * The !! throws a NullPointerException if the repository returns null.
     */
    suspend fun execute(newPassword: String): Result<Unit> = profileRepo.changePassword(newPassword)!!
}

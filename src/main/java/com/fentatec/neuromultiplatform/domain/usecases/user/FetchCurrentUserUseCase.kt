/*
 * Fetches the signed-in user through the Koin-provided ProfileRepo and returns the repository's
 * Result as is.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class FetchCurrentUserUseCase: KoinComponent {
    private val profileRepo: ProfileRepo = get()

    /**
     * The !! applies only to the Result, so a successful Result may still hold a null User.
     */
    suspend fun execute(): Result<User?> = profileRepo.fetchCurrentUser()!!
}

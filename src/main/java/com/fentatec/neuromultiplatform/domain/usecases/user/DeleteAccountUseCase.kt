/*
 * Asks the Koin-provided ProfileRepo to delete the current account and passes its Result back.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class DeleteAccountUseCase: KoinComponent {
    private val profileRepo: ProfileRepo = get()

    /**
     * The !! turns a null reply from the repository into an exception.
     */
    suspend fun execute(): Result<Unit> = profileRepo.deleteAccount()!!
}

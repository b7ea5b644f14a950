/*
 * Asks the repository once, suspending, whether the user is deleted, and returns its Boolean
 * answer unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetUserDeletionUseCase: KoinComponent {
    private val authRepo: AuthRepo = get()

    @NativeCoroutines
    suspend fun execute(): Boolean = authRepo.getIsUserDeleted()
}

/*
 * Requests a newsletter subscription through the profile repository and returns the repository's
 * Result.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SubscribeToNewsLettersUseCase : KoinComponent {
    private val profileRepo: ProfileRepo = get()

    @NativeCoroutines
    suspend fun execute(): Result<Unit> {
        // The !! makes a null repository result throw NullPointerException instead of becoming a
        // failed Result.
        return profileRepo.subscribeToNewsLetters()!!
    }
}

/*
 * Fetches the AboutPedal details for a pedal type id from the Koin-provided PedalTypeRepo, either
 * returning the repository's Result or passing its Success or Error case to the matching callback.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.AboutPedal
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAboutPedalByPedalTypeIdUseCase : KoinComponent {
    /**
     * Resolved from Koin when the use case is constructed, so a PedalTypeRepo binding must be
     * registered first.
     */
    private val pedalTypeRepo: PedalTypeRepo = get()

    @NativeCoroutines
    suspend fun execute(pedalTypeId: String): Result<AboutPedal> {
        // Throws NullPointerException if the repository returns null instead of a Result.
        return pedalTypeRepo.getAboutPedalById(pedalTypeId)!!
    }

    /**
     * Callback form: onSuccess gets a Success value and onError gets an Error, both in the
     * caller's coroutine.
     */
    suspend fun execute(
        pedalTypeId: String,
        onSuccess: (AboutPedal) -> Unit,
        onError: (ErrorEntity) -> Unit
    ) {
        when (val result = execute(pedalTypeId)) {
            is Result.Success -> onSuccess(result.value!!)
            is Result.Error -> onError(result.error)
        }
    }
}

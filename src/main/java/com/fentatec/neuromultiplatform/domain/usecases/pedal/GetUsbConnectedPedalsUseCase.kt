/*
 * Suspends until the pedal repository reports at least one connected pedal and returns that list,
 * or an Unknown error once getUsbConnectedPedalTimeout elapses.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetUsbConnectedPedalsUseCase : KoinComponent {
    private val pedalConnectionRepository: PedalRepo = get()

    // Waits for the first non-empty list of connected pedals; yields an error on timeout
    @NativeCoroutines
    suspend fun execute(): Result<ImmutableList<Pedal>> {
        // withTimeoutOrNull cancels the flow collection when time runs out and returns null, which
        // the elvis branch turns into Result.Error.
        return withTimeoutOrNull(getUsbConnectedPedalTimeout) {
            // Empty emissions are skipped, so a flow emitting an empty list and then [p1] yields
            // [p1].
            val emission = pedalConnectionRepository.getConnectedPedals().first { it.isNotEmpty() }

            Result.Success(emission)
        } ?: Result.Error(ErrorEntity.Unknown)
    }
}

/*
 * Waits a short time for a USB-connected pedal of a given type and wraps it in a Result. It takes
 * the first non-empty list of connected pedals and picks the first pedal whose type id matches. On
 * timeout or when nothing matches, it falls back to an Unknown error.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetUsbConnectedPedalUseCase: KoinComponent {
    private val pedalConnectionRepository: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(pedalTypeId: String): Result<Pedal> = withTimeoutOrNull(getUsbConnectedPedalTimeout) {
        pedalConnectionRepository
            .getConnectedPedals()
            .first { it.isNotEmpty() }
            .firstOrNull {
                it.type.id == pedalTypeId
            }?.let {
                Result.Success(it)
            }
    } ?: Result.Error(ErrorEntity.Unknown)
}

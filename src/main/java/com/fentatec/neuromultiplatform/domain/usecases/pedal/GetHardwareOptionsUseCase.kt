/*
 * Streams hardware option bytes from one connected pedal by polling it every 300 ms. The pedal API
 * is looked up once from PedalRepo when collection starts, and the loop then runs until the
 * collecting coroutine is cancelled.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetHardwareOptionsUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    fun execute(
        pedalId: String,
        hardwareOptionsReadMessageType: HardwareOptionsReadCommandType,
    ): Flow<ByteArray> = flow {
        // Only the first value is taken, so a pedal that connects later is never picked up; if it
        // is null, the loop keeps running but emits nothing.
        val pedalApi = pedalRepo.getConnectedPedalApi(pedalId).first()

        // Polls the connected pedal while the collector is active; only successful reads are emitted
        while (currentCoroutineContext().isActive) {
            // The delay comes before each read, so the first bytes arrive no sooner than 300 ms
            // after collection starts.
            delay(300)
            (pedalApi?.getHardwareOptions(hardwareOptionsReadMessageType) as? Result.Success)
                ?.value
                ?.let { emit(it) }
        }
    }
}

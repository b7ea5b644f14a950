/*
 * Polls the pedal for its hardware options every 300 ms and emits each reply into the collecting
 * flow until the coroutine is cancelled. Each Result is passed on as returned, without being
 * checked.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.currentCoroutineContext

/**
 * Used internally in [PedalRepoImpl] by [PedalRepoImpl.hardwareOptionsRead].
 */
internal suspend fun FlowCollector<Result<ByteArray>>.emitHardwareOptionsRead(
    pedalApi: PedalApi,
    hardwareOptionsReadMessageType: HardwareOptionsReadCommandType,
) {
    // Checking isActive lets the loop end once the collector's coroutine is cancelled.
    while (currentCoroutineContext().isActive) {
        emit(pedalApi.getHardwareOptions(hardwareOptionsReadMessageType))
        // The pause spaces out requests so the pedal is not queried back to back.
        delay(timeMillis = 300)
    }
}

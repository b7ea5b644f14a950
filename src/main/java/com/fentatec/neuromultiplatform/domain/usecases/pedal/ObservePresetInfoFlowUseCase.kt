/*
 * Turns the repository's per-pedal connected-API flow into a flow of current preset info,
 * switching to each new API's presetInfoFlow as it appears.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.CurrentPresetInfoResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ObservePresetInfoFlowUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    // Follows the latest API of the pedal; emits null while no API is connected
    @NativeCoroutines
    fun execute(pedalId: String): Flow<CurrentPresetInfoResponse?> {
        // transformLatest cancels collection of the previous API's presetInfoFlow when a new value
        // arrives, so once API A is replaced by null, A's updates stop and a single null is
        // emitted.
        return pedalRepo.getConnectedPedalApi(pedalId).transformLatest { api ->
            val flow = if (api == null) flowOf(null) else api.presetInfoFlow

            emitAll(flow)
        }
    }
}

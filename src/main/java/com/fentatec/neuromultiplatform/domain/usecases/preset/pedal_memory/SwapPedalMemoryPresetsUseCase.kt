/*
 * Swaps the presets in two memory slots of the pedal identified by type and id, delegating the
 * exchange to the repository.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SwapPedalMemoryPresetsUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(pedalType: PedalType, pedalId: String, srcSlotIndex: Int, dstSlotIndex: Int) {
        pedalRepo.swapPedalMemoryPresets(pedalType, pedalId, srcSlotIndex, dstSlotIndex)
    }
}

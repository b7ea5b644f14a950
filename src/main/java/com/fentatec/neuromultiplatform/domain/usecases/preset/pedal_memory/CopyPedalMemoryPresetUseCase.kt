/*
 * Forwards a preset copy request, with its slot index and product id, unchanged to the repository
 * and suspends until that call completes.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CopyPedalMemoryPresetUseCase : KoinComponent {
    /**
     * Koin resolves this when the use case is constructed, so a PedalRepo definition must be
     * registered first.
     */
    private val pedalRepo: PedalRepo = get()
    @NativeCoroutines
    suspend fun execute(preset: Preset, slotIndex: Int, productId: Int){
        pedalRepo.copyPreset(preset, slotIndex, productId)
    }
}

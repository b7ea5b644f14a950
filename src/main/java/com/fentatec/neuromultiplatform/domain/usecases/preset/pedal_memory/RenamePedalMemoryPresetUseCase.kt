/*
 * Renames the preset in a memory slot by forwarding the preset, slot, new name and product id to
 * the repository.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RenamePedalMemoryPresetUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()
    @NativeCoroutines
    suspend fun execute(preset: Preset, slotIndex: Int, newName: String?, productId: Int){
        pedalRepo.renamePreset(preset, slotIndex, newName, productId)
    }
}

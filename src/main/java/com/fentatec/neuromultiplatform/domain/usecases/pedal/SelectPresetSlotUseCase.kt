/*
 * Selects a preset slot on a pedal by forwarding the pedal id and slot index to PedalRepo; nothing
 * here checks the index against a range.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SelectPresetSlotUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(pedalId: String, slotIndex: Int) {
        pedalRepo.selectPresetSlot(pedalId, slotIndex)
    }
}

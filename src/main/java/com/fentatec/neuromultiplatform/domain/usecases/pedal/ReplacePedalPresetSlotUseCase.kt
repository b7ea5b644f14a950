/*
 * Moves a preset between slots of a pedal by passing the pedal, both slot indices and the preset,
 * which may be null, unchanged to the PedalRepo that Koin resolves.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ReplacePedalPresetSlotUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    suspend fun execute(
        pedal: Pedal,
        newIndex: Int,
        previousIndex: Int,
        preset: String?
    ) {
        pedalRepo.replacePresetSlot(pedal, newIndex, previousIndex, preset)
    }
}

/*
 * Moves a preset to another slot in a copy of the pedal and empties the source slot. A preset
 * already in the target slot is overwritten.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.toPersistentList

/**
 * Used internally in [PedalRepoImpl] by [PedalRepoImpl.movePedalMemoryPreset].
 */
internal fun movePresetSlot(pedal: Pedal, srcIndex: Int, dstIndex: Int): Pedal {
    // The preset is read before its slot is cleared below.
    val src = pedal.presetSlots[srcIndex]

    return pedal.copy(
        presetSlots = pedal.presetSlots
            .toPersistentList()
            .builder()
            .apply {
                this[srcIndex] = null
            }
            .build()
            .builder()
            .apply {
                // Writing after the clear makes a move onto the same index a no-op. For example,
                // moving slot 0 to slot 1 in [A, null, C] gives [null, A, C].
                this[dstIndex] = src
            }
            .build()
    )
}

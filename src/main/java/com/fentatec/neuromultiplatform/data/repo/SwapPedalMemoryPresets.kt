/*
 * Function object that swaps the names of two preset slots, e.g. [a, b, c] with indices 0 and 2
 * gives [c, b, a]. Equal indices leave the list as it was; an index outside the list throws
 * IndexOutOfBoundsException.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.mutate
import kotlinx.collections.immutable.toPersistentList

class SwapPedalMemoryPresets(
    private val srcIndex: Int,
    private val dstIndex: Int,
) : (Pedal) -> Pedal {

    override fun invoke(pedal: Pedal): Pedal = with(pedal) {
        val srcPresetName = presetSlots[srcIndex]
        val dstPresetName = presetSlots[dstIndex]

        val newSlotsSrcReplace = presetSlots.toPersistentList().mutate {
            it[srcIndex] = dstPresetName
        }
        val newSlotsReplaced = newSlotsSrcReplace.mutate {
            it[dstIndex] = srcPresetName
        }

        copy(presetSlots = newSlotsReplaced)
    }
}

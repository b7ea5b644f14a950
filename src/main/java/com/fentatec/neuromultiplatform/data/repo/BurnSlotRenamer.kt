/*
 * Copies a pedal with the preset slot at slotIndex renamed to slotName, or to "New Preset" when
 * slotName is null.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.toPersistentList

class BurnSlotRenamer(
    private val slotName: String?,
    private val slotIndex: Int,
) : Function1<Pedal, Pedal> {
    override operator fun invoke(pedal: Pedal): Pedal {
        return pedal.copy(
            presetSlots =
                pedal.presetSlots
                    .toMutableList()
                    .apply {
                        // Throws IndexOutOfBoundsException when slotIndex lies outside
                        // presetSlots.
                        this[slotIndex] = slotName ?: "New Preset"
                    }.toPersistentList(),
        )
    }
}

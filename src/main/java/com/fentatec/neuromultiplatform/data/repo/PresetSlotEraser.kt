/*
 * Returns a copy of a pedal whose preset slot at presetIndex is set to null.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.toPersistentList

class PresetSlotEraser(
    private val presetIndex: Int,
) : Function1<Pedal, Pedal> {
    override operator fun invoke(pedal: Pedal): Pedal {
        val newPresetSlots =
            pedal.presetSlots
                .toPersistentList()
                .builder()
                .apply {
                    // The builder leaves the persistent list it came from unchanged, so the input
                    // pedal keeps its slots; an out-of-range presetIndex throws.
                    this[presetIndex] = null
                }.build()
        return pedal.copy(presetSlots = newPresetSlots)
    }
}

/*
 * Returns a pedal copy whose preset slot at slotIndex holds newName, working on a copied list so
 * the original pedal stays unchanged.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.toPersistentList

internal class PresetRenamer(private val slotIndex: Int, private val newName: String) : (Pedal) -> Pedal {
    override fun invoke(pedal: Pedal) = pedal.copy(
        presetSlots = pedal.presetSlots.toMutableList().apply {
            set(slotIndex, newName)
        }.toPersistentList())
}

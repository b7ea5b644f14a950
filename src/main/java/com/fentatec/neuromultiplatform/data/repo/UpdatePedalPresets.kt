/*
 * Function object that replaces all of a pedal's preset slot names with the given list, whatever
 * its length.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.toPersistentList

class UpdatePedalPresets(
    private val presetSlots: List<String>
) : (Pedal) -> Pedal {

    override fun invoke(pedal: Pedal): Pedal {
        val newSlots = presetSlots.toPersistentList()
        return pedal.copy(
            presetSlots = newSlots
        )
    }

}

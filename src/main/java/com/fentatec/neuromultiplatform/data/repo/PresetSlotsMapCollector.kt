/*
 * Reduces each emitted pedal record to its preset slots as an immutable list.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.FlowCollector

class PresetSlotsMapCollector(private val downstream: FlowCollector<ImmutableList<String>?>) : FlowCollector<PedalDBTO?> {
    override suspend fun emit(value: PedalDBTO?) {
        // A null record and a record with null presetSlots both emit null.
        downstream.emit(value?.presetSlots?.toImmutableList())
    }
}

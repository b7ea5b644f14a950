/*
 * Wraps a flow of optional pedal records so that collectors receive only their optional preset
 * slot lists.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PresetSlotsMapFlow(
    private val upstream: Flow<PedalDBTO?>
) : Flow<ImmutableList<String>?> {
    /**
     * Each collect call runs the upstream through a new mapping collector.
     */
    override suspend fun collect(collector: FlowCollector<ImmutableList<String>?>) {
        upstream.collect(PresetSlotsMapCollector(collector))
    }
}

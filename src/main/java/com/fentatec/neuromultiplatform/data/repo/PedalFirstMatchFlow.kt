/*
 * Wraps a source flow of pedal lists so that each list reaches the collector as its first pedal
 * meeting the condition, or as null. Nothing runs until collect is called, and each collect
 * re-collects the source.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PedalFirstMatchFlow(
    private val source: Flow<ImmutableList<Pedal>?>,
    private val condition: (Pedal) -> Boolean,
): Flow<Pedal?> {
    override suspend fun collect(collector: FlowCollector<Pedal?>) {
        source.collect(
            PedalFirstMatchCollector(
                downstream = collector,
                condition = condition
            )
        )
    }
}

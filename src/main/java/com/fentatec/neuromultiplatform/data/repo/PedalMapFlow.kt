/*
 * Turns a flow of single database pedal records into a flow of domain pedals by collecting the
 * source through PedalMapCollector. Each input gives one output, mapped when collected.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PedalMapFlow(
    private val source: Flow<PedalDBTO?>,
): Flow<Pedal?> {
    override suspend fun collect(collector: FlowCollector<Pedal?>) {
        source.collect(
            PedalMapCollector(
                downstream = collector,
            )
        )
    }
}

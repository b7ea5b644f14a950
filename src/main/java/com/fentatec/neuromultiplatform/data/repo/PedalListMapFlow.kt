/*
 * Turns a flow of database pedal lists into a flow of domain pedal lists by collecting the source
 * through PedalListMapCollector. Each upstream emission yields exactly one downstream emission,
 * mapped at collect time.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PedalListMapFlow(
    private val source: Flow<ImmutableList<PedalDBTO>?>,
): Flow<ImmutableList<Pedal>?> {
    override suspend fun collect(collector: FlowCollector<ImmutableList<Pedal>?>) {
        source.collect(
            PedalListMapCollector(
                downstream = collector
            )
        )
    }
}

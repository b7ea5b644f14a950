/*
 * Wraps a flow of pedal records so that collecting it yields mapped domain pedal lists instead.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PedalsByUserIdMapFlow(
    private val upstream: Flow<ImmutableList<PedalDBTO>>
) : Flow<ImmutableList<Pedal>> {
    /**
     * Each collect call starts a new upstream collection through a fresh mapping collector, so
     * nothing is shared between collectors.
     */
    override suspend fun collect(collector: FlowCollector<ImmutableList<Pedal>>) {
        upstream.collect(PedalsByUserIdMapCollector(collector))
    }
}

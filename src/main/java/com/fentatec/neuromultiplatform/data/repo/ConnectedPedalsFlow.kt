/*
 * Wraps upstream so that each collect call collects it through a new ConnectedPedalsCollector,
 * which turns each list of pedal connections into the filtered, sorted list of connected pedals.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectedPedalsFlow(private val upstream: Flow<List<PedalConnection>>) : Flow<PersistentList<Pedal>> {
    override suspend fun collect(collector: FlowCollector<PersistentList<Pedal>>) {
        upstream.collect(ConnectedPedalsCollector(collector))
    }
}

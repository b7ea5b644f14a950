/*
 * Turns each emitted list of pedal connections into a persistent list of pedals marked Connected
 * and passes it to downstream. Connections whose pedalApi reports a host device are dropped, and
 * the rest are ordered by ConnectedDescendingComparator.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector

class ConnectedPedalsCollector(
    private val downstream: FlowCollector<PersistentList<Pedal>>
) : FlowCollector<List<PedalConnection>> {
    override suspend fun emit(value: List<PedalConnection>) {
        value
            .filter { !it.pedalApi.isHostDevice() }
            .sortedWith(ConnectedDescendingComparator<PedalConnection>())
            .map {
                val pedal = it.pedal
                // copy changes only connectionState, so every other pedal field stays as the
                // connection holds it; an empty input list still emits an empty list.
                pedal.copy(
                    connectionState = Pedal.ConnectionState.Connected
                )
            }
            .toPersistentList()
            .let {
                downstream.emit(it)
            }
    }
}

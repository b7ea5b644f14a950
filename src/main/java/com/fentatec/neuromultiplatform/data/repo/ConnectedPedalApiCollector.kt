/*
 * Narrows each emitted map of pedal APIs to the entry for one pedal id and forwards it downstream,
 * or null when that id is absent.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.collections.immutable.PersistentMap

internal class ConnectedPedalApiCollector(
    private val downstream: FlowCollector<PedalApi?>,
    private val pedalId: String
) : FlowCollector<PersistentMap<String, PedalApi>> {
    override suspend fun emit(value: PersistentMap<String, PedalApi>) =
        downstream.emit(value[pedalId])

}

/*
 * Narrows each emitted map of HubApi instances to the entry under pedalId and forwards it to the
 * wrapped collector, which receives null when the map lacks that key.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.FlowCollector

class ConnectedHubApiCollector(
    private val collector: FlowCollector<HubApi?>,
    private val pedalId: String,
) : FlowCollector<PersistentMap<String, HubApi>> {
    override suspend fun emit(value: PersistentMap<String, HubApi>) {
        collector.emit(value[pedalId])
    }
}

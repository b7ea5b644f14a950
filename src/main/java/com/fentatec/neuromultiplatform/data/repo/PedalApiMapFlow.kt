/*
 * Makes upstream a flow of pedalId-to-PedalApi maps. Each collect call starts its own collection
 * of upstream and feeds a new PedalApiMapCollector that emits to the given collector.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PedalApiMapFlow(
    private val upstream: Flow<List<PedalConnection>>
) : Flow<PersistentMap<String, PedalApi>> {
    override suspend fun collect(collector: FlowCollector<PersistentMap<String, PedalApi>>) {
        upstream.collect(PedalApiMapCollector(collector))
    }
}

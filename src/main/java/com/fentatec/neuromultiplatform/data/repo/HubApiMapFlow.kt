/*
 * Makes upstream a flow of hubId-to-HubApi maps. Each collect call collects upstream once through
 * its own HubApiMapCollector, so no collector state is shared between collectors.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HubApiMapFlow(
    private val upstream: Flow<List<HubConnection>>
) : Flow<PersistentMap<String, HubApi>> {
    override suspend fun collect(collector: FlowCollector<PersistentMap<String, HubApi>>) {
        upstream.collect(HubApiMapCollector(collector))
    }
}

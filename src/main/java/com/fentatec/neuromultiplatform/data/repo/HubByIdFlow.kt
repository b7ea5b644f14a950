/*
 * Narrows a flow of hub lists to one hub, or null, per list by wrapping each collector in a
 * HubByIdCollector keyed on pedalId.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HubByIdFlow(private val upstream: Flow<List<HubConnection>>, private val pedalId: String) : Flow<HubConnection?> {
    override suspend fun collect(collector: FlowCollector<HubConnection?>) {
        upstream.collect(HubByIdCollector(collector, pedalId))
    }
}

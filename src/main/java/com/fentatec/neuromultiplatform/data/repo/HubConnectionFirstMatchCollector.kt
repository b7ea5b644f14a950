/*
 * Forwards, from each emitted list of hub connections, only the first one whose hubId equals
 * pedalId.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.FlowCollector

class HubConnectionFirstMatchCollector(
    private val collector: FlowCollector<HubConnection>,
    private val pedalId: String
) : FlowCollector<List<HubConnection>> {
    override suspend fun emit(value: List<HubConnection>) {
        // Lists with no match emit nothing, and with duplicates only the earliest match is
        // forwarded.
        value.firstOrNull { it.hubId == pedalId }?.let {
            collector.emit(it)
        }
    }
}

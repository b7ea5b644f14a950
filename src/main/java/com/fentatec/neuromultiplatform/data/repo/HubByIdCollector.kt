/*
 * For each emitted hub list, forwards the first hub whose hubId equals pedalId, or null when none
 * matches.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.FlowCollector

class HubByIdCollector(private val collector: FlowCollector<HubConnection?>, private val pedalId: String) : FlowCollector<List<HubConnection>> {
    override suspend fun emit(value: List<HubConnection>) {
        collector.emit(value.firstOrNull { it.hubId == pedalId })
    }
}

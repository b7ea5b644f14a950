/*
 * Turns a flow of hub-connection lists into a flow of single connections by routing every
 * collection through the first-match collector.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HubConnectionFirstMatchFlow(
    private val upstream: Flow<List<HubConnection>>,
    private val pedalId: String
) : Flow<HubConnection> {
    override suspend fun collect(collector: FlowCollector<HubConnection>) {
        // Each collect call collects upstream again with a fresh wrapping collector.
        upstream.collect(
            HubConnectionFirstMatchCollector(
                collector,
                pedalId
            )
        )
    }
}

/*
 * Turns a flow of pedal-connection lists into a flow of single connections by routing every
 * collection through the first-match collector.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PedalConnectionFirstMatchFlow(
    private val upstream: Flow<List<PedalConnection>>,
    private val pedalId: String
) : Flow<PedalConnection> {
    override suspend fun collect(collector: FlowCollector<PedalConnection>) {
        // Each collect call collects upstream again with a fresh wrapping collector.
        upstream.collect(
            PedalConnectionFirstMatchCollector(
                collector,
                pedalId
            )
        )
    }
}

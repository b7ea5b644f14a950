/*
 * Forwards, from each emitted list of pedal connections, only the first one whose pedalId matches
 * the given id.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.FlowCollector

class PedalConnectionFirstMatchCollector(
    private val collector: FlowCollector<PedalConnection>,
    private val pedalId: String
) : FlowCollector<List<PedalConnection>> {
    override suspend fun emit(value: List<PedalConnection>) {
        // Lists with no match emit nothing, and with duplicates only the earliest match is
        // forwarded.
        value.firstOrNull { it.pedalId == pedalId }?.let {
            collector.emit(it)
        }
    }
}

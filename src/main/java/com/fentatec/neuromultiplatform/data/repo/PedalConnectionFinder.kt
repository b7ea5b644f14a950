/*
 * Narrows each emitted list of pedal connections to the first whose pedalId equals the given id,
 * and emits null when none matches or the list is empty.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.FlowCollector

class PedalConnectionFinder(
    private val downstream: FlowCollector<PedalConnection?>,
    private val pedalId: String,
): FlowCollector<List<PedalConnection>> {
    override suspend fun emit(value: List<PedalConnection>) {
        downstream.emit(value.firstOrNull {
            it.pedalId == pedalId
        })
    }
}

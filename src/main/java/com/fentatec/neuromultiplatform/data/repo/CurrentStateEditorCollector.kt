/*
 * From each emitted list of connections, forwards the first one whose pedalId matches, or null
 * when none matches.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentStateEditorCollector(
    private val downstream: FlowCollector<PedalConnection?>,
    private val pedalId: String
) : FlowCollector<List<PedalConnection>> {
    override suspend fun emit(value: List<PedalConnection>) =
        downstream.emit(value.firstOrNull { it.pedalId == pedalId })
}

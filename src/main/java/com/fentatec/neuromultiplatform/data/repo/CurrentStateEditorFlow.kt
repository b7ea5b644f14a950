/*
 * Turns a flow of connection lists into a flow of one pedal's connection by collecting the source
 * through CurrentStateEditorCollector.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentStateEditorFlow(
    private val source: Flow<List<PedalConnection>>,
    private val pedalId: String

) : Flow<PedalConnection?> {

    override suspend fun collect(collector: FlowCollector<PedalConnection?>) =
        source.collect(CurrentStateEditorCollector(collector, pedalId))
}

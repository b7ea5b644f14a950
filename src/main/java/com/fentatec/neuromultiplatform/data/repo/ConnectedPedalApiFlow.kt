/*
 * Turns a flow of pedal-API maps into a flow of one pedal's API by collecting the source through
 * ConnectedPedalApiCollector.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.collections.immutable.PersistentMap

internal class ConnectedPedalApiFlow(
    private val source: Flow<PersistentMap<String, PedalApi>>,
    private val pedalId: String
) : Flow<PedalApi?> {

    /**
     * Every source map yields one emission, so repeated or unchanged entries are emitted again.
     */
    override suspend fun collect(collector: FlowCollector<PedalApi?>) =
        source.collect(
            ConnectedPedalApiCollector(
                collector,
                pedalId
            )
        )
}

/*
 * Exposes the HubApi of a single pedal as a flow derived from a flow of maps keyed by pedal id.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectedHubApiFlow(
    private val source: Flow<PersistentMap<String, HubApi>>,
    private val pedalId: String,
) : Flow<HubApi?> {
    /**
     * Each collection subscribes to source and wraps the caller's collector in
     * ConnectedHubApiCollector, so every map emission becomes one HubApi-or-null emission,
     * repeated values included.
     */
    override suspend fun collect(collector: FlowCollector<HubApi?>) {
        source.collect(
            ConnectedHubApiCollector(
                collector,
                pedalId,
            ),
        )
    }
}

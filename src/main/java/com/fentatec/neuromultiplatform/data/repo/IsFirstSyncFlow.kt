/*
 * Wraps a synchronization-state flow as a boolean flow that reports, for each state, whether it is
 * the first synchronization.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsFirstSyncFlow(
    private val upstream: Flow<SynchronizedState>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call collects upstream again with a new mapping collector.
        upstream.collect(
            IsFirstSyncCollector(
                collector
            )
        )
    }
}

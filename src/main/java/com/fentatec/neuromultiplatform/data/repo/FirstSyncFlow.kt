/*
 * Exposes a Boolean flow that says whether the state is FIRST_SYNCHRONIZATION, routing every
 * collection of the upstream through FirstSyncCollector.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FirstSyncFlow(private val upstream: Flow<SynchronizedState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FirstSyncCollector(collector))
    }
}

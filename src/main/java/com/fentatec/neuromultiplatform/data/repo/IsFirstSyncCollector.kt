/*
 * Forwards each synchronization state as one boolean: true only for FIRST_SYNCHRONIZATION, false
 * for any other state.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedState
import kotlinx.coroutines.flow.FlowCollector

class IsFirstSyncCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<SynchronizedState> {
    override suspend fun emit(value: SynchronizedState) {
        collector.emit(value == SynchronizedState.FIRST_SYNCHRONIZATION)
    }
}

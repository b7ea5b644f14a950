/*
 * Maps each synchronization state to true only when it equals FIRST_SYNCHRONIZATION and to false
 * for every other state, forwarding one Boolean per state.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedState
import kotlinx.coroutines.flow.FlowCollector

class FirstSyncCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<SynchronizedState> {
    override suspend fun emit(value: SynchronizedState) {
        this.downstream.emit(value = (value == SynchronizedState.FIRST_SYNCHRONIZATION))
    }
}

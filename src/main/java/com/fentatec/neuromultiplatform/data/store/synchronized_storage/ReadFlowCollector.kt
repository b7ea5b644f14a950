/*
 * Passes each local value to the downstream collector first; when refresh is set, it then fetches
 * the remote value for the same key on Dispatchers.IO and, only on Success, reconciles the two
 * through storage.synchronization.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class ReadFlowCollector<Key : Any, Remote : Any, Local : Any>(
    private val flowCollector: FlowCollector<Local?>,
    private val refresh: Boolean,
    private val storage: SynchronizedStorageImpl<Key, Remote, *, Local, *>,
    private val key: Key
) : FlowCollector<Local?> {
    override suspend fun emit(value: Local?) {
        flowCollector.emit(value)
        if (!refresh) return
        val newData = withContext(Dispatchers.IO) { storage.fetcher.read(key) }
        if (newData is FetcherResult.Success)
            storage.synchronization(value, newData.value)
    }
}

package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class ReadFlowCollector(
    private val flowCollector: FlowCollector<Any?>,
    private val refresh: Boolean,
    private val storage: SynchronizedStorageImpl,
    private val key: Any?
) : FlowCollector<Any?> {
    /**
     * The local value reaches the downstream collector before the remote read, so a slow or
     * failing fetch never delays it.
     */
    override suspend fun emit(value: Any?) {
        flowCollector.emit(value)
        if (!refresh) return
        val newData = withContext(Dispatchers.IO) { storage.fetcher.read(key) }
        // Any non-success fetch result is dropped; synchronization runs only with a value read
        // remotely.
        if (newData is FetcherResult.Success)
            storage.synchronization(value, newData.value)
    }
}

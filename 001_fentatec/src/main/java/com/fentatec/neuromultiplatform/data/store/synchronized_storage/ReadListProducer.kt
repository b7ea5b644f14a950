package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.job

internal suspend fun ProducerScope<ImmutableList<Any?>>.readListProducer(
    storage: SynchronizedStorageImpl,
    refresh: Boolean,
    key: Any?
) {
    if (refresh)
        // When refresh is true, the key must be a Key or this cast throws before reading starts.
        storage.startValidation(coroutineContext.job, key as Key)
    (storage.sourceOfTruth as SourceOfTruth).readerList(key).conflate().collect { send(it) }
}

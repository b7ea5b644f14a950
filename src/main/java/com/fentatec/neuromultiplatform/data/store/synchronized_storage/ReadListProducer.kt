/*
 * Sends the source of truth's list for a key into this producer's channel, conflated so a slow
 * receiver gets only the newest list.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.job

internal suspend fun <Key : Any, Local : Any> ProducerScope<ImmutableList<Local?>>.readListProducer(
    storage: SynchronizedStorageImpl<Key, *, *, Local, *>,
    refresh: Boolean,
    key: Key
) {
    // With refresh, validation is started with this producer's job before reading begins.
    if (refresh)
        storage.startValidation(coroutineContext.job, key)
    storage.sourceOfTruth.readerList(key).conflate().collect { send(it) }
}

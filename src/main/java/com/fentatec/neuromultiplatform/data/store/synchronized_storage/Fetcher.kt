/*
 * Loads remote data for a key, as one item or a list. SynchronizedStorageImpl treats a non-Success
 * result or a null list as a failed fetch.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.collections.immutable.ImmutableList

interface Fetcher<Key, Remote> {
    suspend fun read(key: Key): FetcherResult<Remote?>
    suspend fun readList(key: Key): FetcherResult<ImmutableList<Remote>?>

    companion object {
        fun <Key, Remote> build(
            fetch: suspend (Key) -> FetcherResult<Remote?>,
            fetchAll: suspend (Key) -> FetcherResult<ImmutableList<Remote>?>,
        ): Fetcher<Key, Remote> = FetcherFromFunctions(fetch, fetchAll)
    }
}

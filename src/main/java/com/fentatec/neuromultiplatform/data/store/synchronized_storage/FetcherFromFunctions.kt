package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.collections.immutable.ImmutableList

/**
 * This builder allows you to construct a [Fetcher] implementation without defining a new class.
 */
class FetcherFromFunctions<Key, Remote>(
    val readFunction: suspend (Key) -> FetcherResult<Remote?>,
    val readListFunction: suspend (Key) -> FetcherResult<ImmutableList<Remote>?>,
) : Fetcher<Key, Remote> {

    override suspend fun read(key: Key): FetcherResult<Remote?> = readFunction(key)
    override suspend fun readList(key: Key): FetcherResult<ImmutableList<Remote>?> = readListFunction(key)
}

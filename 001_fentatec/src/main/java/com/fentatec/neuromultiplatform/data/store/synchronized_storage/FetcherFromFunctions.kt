package com.fentatec.neuromultiplatform.data.store.synchronized_storage

/**
 * This builder allows you to construct a [Fetcher] implementation without defining a new class.
 */
class FetcherFromFunctions<Key, Remote>(
    val readFunction: suspend (Key) -> Remote,
    val readListFunction: suspend (Key) -> Remote,
) : Fetcher<Key, Remote> {

    override suspend fun read(key: Key): Remote = readFunction(key)
    /**
     * readList returns the same Remote type as read, so a list result has to fit inside Remote.
     */
    override suspend fun readList(key: Key): Remote = readListFunction(key)
}

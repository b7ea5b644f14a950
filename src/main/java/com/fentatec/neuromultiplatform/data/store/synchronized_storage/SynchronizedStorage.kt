/*
 * Declares a storage contract that bundles a fetcher, updater, source of truth, validator and
 * converter, with keyed reads returned as flows and suspending writes that may return a null
 * Response.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface SynchronizedStorage<Key : Any, Remote : Any, Output : Any, Local : Any, Response> {
    val fetcher: Fetcher<Key, Remote>
    val updater: Updater<Output, Response>
    val sourceOfTruth: SourceOfTruth<Key, Local, Output, Response>
    val validator: Validator<Local, Remote>
    val converter: Converter<Remote, Output, Local>
    val synchronizedState: Flow<SynchronizedState>

    /**
     * Both read methods default refresh to true, so callers must pass false to opt out.
     */
    fun read(key: Key, refresh: Boolean = true): Flow<Local?>
    fun readList(key: Key, refresh: Boolean = true): Flow<ImmutableList<Local?>>

    suspend fun write(key: Key, output: Output): Response?
    suspend fun create(output: Output): Response?
    suspend fun clear(output: Output): Response?
}

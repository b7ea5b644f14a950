package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Reads return flows, while writes are suspend calls that return the caller-chosen Response type.
 */
public interface SourceOfTruth<Key, Local, Output, Response> {

    public fun reader(key: Key): Flow<Local?>

    /**
     * Individual list elements may be null, not just the list as a whole.
     */
    public fun readerList(key: Key): Flow<ImmutableList<Local?>>

    /**
     * The timestamp is optional, and updateMany pairs each value with its own timestamp.
     */
    public suspend fun update(value: Output, timestamp: Long?): Response
    public suspend fun updateMany(values: ImmutableList<Pair<Output, Long?>>): Response

    public suspend fun delete(value: Output) : Response
    /**
     * Unlike the other write operations, this returns no Response.
     */
    public suspend fun deleteAll()

    public companion object {
        /**
         * Instantiates a SourceOfTruth whose readers wrap the given suspending functions
         * in single-value flows.
         *
         * @param nonFlowReader A suspending function which returns the value for a given [Key].
         *
         * @return A SourceOfTruth that delegates to the given functions.
         */
        public fun <Key, Local, Output, Response> build(
            nonFlowReader: suspend (Key) -> Local?,
            nonFlowReaderList: suspend (Key) -> ImmutableList<Local?>,
            update: suspend (Output, Long?) -> Response,
            updateMany: suspend (ImmutableList<Pair<Output, Long?>>) -> Response,
            delete: suspend (Output) -> Response,
            deleteAll: suspend () -> Unit,
        ): SourceOfTruth<Key, Local, Output, Response> = object : SourceOfTruth<Key, Local, Output, Response> {
            // This is a cold flow, so every collection calls nonFlowReader again. It emits exactly
            // one value and then completes, so collectors never see later writes.
            override fun reader(key: Key) = flow {
                emit(nonFlowReader(key))
            }
            override fun readerList(key: Key) = flow {
                emit(nonFlowReaderList(key))
            }

            override suspend fun update(value: Output, timestamp: Long?) = update(value, timestamp)
            override suspend fun updateMany(values: ImmutableList<Pair<Output, Long?>>) = updateMany(values)

            override suspend fun delete(value: Output) = delete(value)
            override suspend fun deleteAll() = deleteAll()

        }

        /**
         * Instantiates a SourceOfTruth that delegates to the given functions.
         *
         * @param reader A function which returns a Flow for a given [Key].
         *
         * @return A SourceOfTruth that delegates to the given functions.
         */
        public fun <Key, Local, Output, Response> build(
            reader: (Key) -> Flow<Local?>,
            readerList: (Key) -> Flow<ImmutableList<Local?>>,
            update: suspend (Output, Long?) -> Response,
            updateMany: suspend (ImmutableList<Pair<Output, Long?>>) -> Response,
            delete: suspend (Output) -> Response,
            deleteAll: suspend () -> Unit,
        ): SourceOfTruth<Key, Local, Output, Response> = object : SourceOfTruth<Key, Local, Output, Response> {
            // These readers are not suspend functions and return a Flow, so the supplied source
            // can keep emitting as the stored data changes.
            override fun reader(key: Key) = reader(key)
            override fun readerList(key: Key) = readerList(key)

            override suspend fun update(value: Output, timestamp: Long?) = update(value, timestamp)
            override suspend fun updateMany(values: ImmutableList<Pair<Output, Long?>>) = updateMany(values)

            override suspend fun delete(value: Output) = delete(value)
            override suspend fun deleteAll() = deleteAll()

        }
    }
}

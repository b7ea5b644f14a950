/*
 * Sends an Output to the remote side as an update, create or delete. SynchronizedStorageImpl calls
 * it after each local write and for the remote-side results of a validation pass.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

interface Updater<Output, Response> {
    suspend fun update(value: Output): Response
    suspend fun create(value: Output): Response
    suspend fun delete(value: Output): Response

    companion object {
        fun <Output, Response> build(
            update: suspend (Output) -> Response,
            create: suspend (Output) -> Response,
            delete: suspend (Output) -> Response,
        ): Updater<Output, Response> = BuiltUpdater(update, create, delete)
    }
}

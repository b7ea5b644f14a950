/*
 * Adapts three suspend lambdas into an Updater: update, create and delete each pass the value
 * straight to their own function and return its response unchanged.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

class BuiltUpdater<Output, Response>(
    private val updateFn: suspend (Output) -> Response,
    private val createFn: suspend (Output) -> Response,
    private val deleteFn: suspend (Output) -> Response
) : Updater<Output, Response> {
    override suspend fun update(value: Output): Response = updateFn(value)
    override suspend fun create(value: Output): Response = createFn(value)
    override suspend fun delete(value: Output): Response = deleteFn(value)
}

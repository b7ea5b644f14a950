package com.fentatec.neuromultiplatform.data.store.synchronized_storage

/**
 * Adapts three lambdas to Updater. Each call passes its value straight through and returns that
 * lambda's result.
 */
class BuiltUpdater(
    private val updateFn: suspend (Id) -> Any,
    private val createFn: suspend (Id) -> Any,
    private val deleteFn: suspend (Id) -> Any
) : Updater {
    override suspend fun update(value: Id): Any = updateFn(value)
    override suspend fun create(value: Id): Any = createFn(value)
    override suspend fun delete(value: Id): Any = deleteFn(value)
}

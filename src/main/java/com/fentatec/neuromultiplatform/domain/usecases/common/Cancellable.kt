package com.fentatec.neuromultiplatform.domain.usecases.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun <T> Flow<T>.collect(
    onEach: (T) -> Unit,
    onCompletion: (Throwable?) -> Unit
): Cancellable {
    // Each call gets its own scope on the main dispatcher, so cancelling one returned handle stops
    // only this collection.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    scope.launch {
        try {
            // Collect the flow emissions and invoke the onEach lambda
            this@collect.collect { onEach(it) }
            // If no exception occurs during collection, invoke onCompletion with null
            onCompletion(null)
        } catch (e: Throwable) {
            // Exceptions from collection or from onCompletion(null) are passed to onCompletion
            onCompletion(e)
        }
    }
    // Cancelling throws CancellationException into the collection, which the catch then passes to
    // onCompletion.
    return object : Cancellable {
        override fun cancel() = scope.cancel()
    }
}

interface Cancellable {
    fun cancel()
}

package com.fentatec.neuromultiplatform.data.store.synchronized_storage

/**
 * The result of a fetch: either the fetched [T] value or an error message.
 */
sealed class FetcherResult<T> {
    class Success<T>(val value: T) : FetcherResult<T>()
    /**
     * An error carries only a message string, not the exception or any partial value.
     */
    class Error<T>(val error: String) : FetcherResult<T>()
}

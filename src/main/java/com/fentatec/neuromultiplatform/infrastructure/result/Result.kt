package com.fentatec.neuromultiplatform.infrastructure.result

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity

/**
 * Represents the result of an operation that can succeed or fail.
 */
sealed class Result<out T> {
    /**
     * The value may be null; onSuccess then skips its block, while fold still passes the null.
     */
    class Success<out T>(
        val value: T?,
    ) : Result<T>()

    class Error<out T>(
        val error: ErrorEntity,
    ) : Result<T>()
}

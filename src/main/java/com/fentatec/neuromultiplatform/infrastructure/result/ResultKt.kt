package com.fentatec.neuromultiplatform.infrastructure.result

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity

/**
 * Executes the given block if the result is Success.
 */
inline fun <T> Result<T>.onSuccess(block: (T) -> Unit): Result<T> {
    if (this is Result.Success) {
        // A Success holding null never runs the block.
        this.value?.let { block(it) }
    }
    // Returns the same result so onSuccess and onFailure can be chained.
    return this
}

/**
 * Executes the given block if the result is Error.
 */
inline fun <T> Result<T>.onFailure(block: (ErrorEntity) -> Unit): Result<T> {
    if (this is Result.Error) {
        block(error)
    }
    return this
}

/**
 * Folds the result into a single value using the provided functions.
 */
inline fun <T, R> Result<T>.fold(
    onSuccess: (T) -> R,
    onFail: (ErrorEntity) -> R,
): R =
    when (this) {
        is Result.Success -> onSuccess(this.value as T)
        is Result.Error -> onFail(this.error)
    }

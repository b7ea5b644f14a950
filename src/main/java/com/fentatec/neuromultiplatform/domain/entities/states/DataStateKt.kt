/*
 * Adds handlers for DataState: onSuccess and onFailure run their block only for their own case and
 * return the same state, so calls chain; fold maps each case to one value.
 */
@file:JvmName("DataStateKt")

package com.fentatec.neuromultiplatform.domain.entities.states

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity

inline fun <T> DataState<T>.onSuccess(block: (T) -> Unit): DataState<T> {
    if (this is DataState.Success) {
        block(value)
    }
    return this
}

inline fun <T> DataState<T>.onFailure(block: (ErrorEntity) -> Unit): DataState<T> {
    if (this is DataState.Error) {
        block(error)
    }
    return this
}

inline fun <T, R> DataState<T>.fold(
    onSuccess: (T) -> R,
    onError: (ErrorEntity) -> R,
    onLoading: () -> R = { throw IllegalStateException("Loading state not handled") }
): R {
    return when (this) {
        is DataState.Success -> onSuccess(value)
        is DataState.Error -> onError(error)
        is DataState.Loading -> onLoading()
    }
}

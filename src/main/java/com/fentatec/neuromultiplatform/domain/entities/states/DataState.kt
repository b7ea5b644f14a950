/*
 * Represents a data load as success with a value, an error entity, or loading; the Nothing-typed
 * cases fit any T.
 */
package com.fentatec.neuromultiplatform.domain.entities.states

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity

sealed class DataState<out T> {
    data class Success<out T>(val value: T) : DataState<T>()
    data class Error(val error: ErrorEntity) : DataState<Nothing>()
    data object Loading : DataState<Nothing>()
}

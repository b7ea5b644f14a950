/*
 * Tracks an operation that starts out idle, then goes to loading, success with a result, or error
 * with an error entity.
 */
package com.fentatec.neuromultiplatform.domain.entities.states

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity

sealed class IdledOperationState<out T> {
    object Idle : IdledOperationState<Nothing>()
    object Loading : IdledOperationState<Nothing>()
    data class Success<out T>(val result: T) : IdledOperationState<T>()
    data class Error(val error: ErrorEntity) : IdledOperationState<Nothing>()
}

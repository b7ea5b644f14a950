/*
 * Tracks an operation as loading, success with a result, or an error that carries no details.
 */
package com.fentatec.neuromultiplatform.domain.entities.states

sealed class OperationState<out T> {
    object Loading : OperationState<Nothing>()
    data class Success<out T>(val result: T) : OperationState<T>()
    object Error : OperationState<Nothing>()
}

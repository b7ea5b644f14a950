/*
 * Builds kotlinx immutable lists by filling the mutable builder of an empty persistent list and
 * then freezing it, and map reuses that builder so that mapping an ImmutableList keeps element
 * order and returns an immutable result.
 */
package com.fentatec.neuromultiplatform.common

import kotlin.BuilderInference
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

inline fun <T> buildImmutableList(
    @BuilderInference builderAction: MutableList<T>.() -> Unit
): ImmutableList<T> {
    return persistentListOf<T>().builder().apply(builderAction).build()
}

inline fun <T, R> ImmutableList<T>.map(transform: (T) -> R): ImmutableList<R> {
    return buildImmutableList {
        this@map
            .forEach { element ->
                add(transform(element))
            }
    }
}

/*
 * Runs one validation pass for a key while holding the storage mutex. Any Exception is printed,
 * the caller's next wait is cut to one second through the shared reference, and state is set to
 * WAITING.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal suspend fun <Key : Any> SynchronizedStorageImpl<Key, *, *, *, *>.startValidationBody(
    key: Key,
    remoteDelay: Ref.ObjectRef<Duration>
) {
    mutex.withLock {
        try {
            validate(key)
        } catch (ex: Exception) {
            println("Validation error: ${ex.message}")
            remoteDelay.element = 1.toDuration(DurationUnit.SECONDS)
            state.update { SynchronizedState.WAITING }
        }
    }
}

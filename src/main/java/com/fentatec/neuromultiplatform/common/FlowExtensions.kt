/*
 * Returns the first value a flow emits, or null if the flow completes without emitting; if the
 * timeout runs out first, withTimeout throws TimeoutCancellationException instead of returning
 * null.
 */
package com.fentatec.neuromultiplatform.common

import kotlin.time.Duration
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

suspend fun <T> Flow<T>.firstOrNullWithTimeout(timeout: Duration): T? {
    val flow = this
    return withTimeout(timeout) {
        flow.firstOrNull()
    }
}

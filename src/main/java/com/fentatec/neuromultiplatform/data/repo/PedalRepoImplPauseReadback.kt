package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.communication.setDisableReadBack
import kotlinx.coroutines.delay

/**
 * Used internally in [PedalRepoImpl] to re-enable readback after a pause.
 *
 * @param duration The time to wait in milliseconds.
 */
internal suspend fun pauseReadback(duration: Long) {
    // If cancelled during this delay, readback is never re-enabled.
    delay(duration)
    setDisableReadBack(false)
}

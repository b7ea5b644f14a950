/*
 * Clears the remembered last-disconnected hub id after a ten-second wait.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.delay

internal suspend fun PedalRepoImpl.clearLastDisconnectedHubId() {
    delay(10_000)
    lastDisconnectedHubId = null
}

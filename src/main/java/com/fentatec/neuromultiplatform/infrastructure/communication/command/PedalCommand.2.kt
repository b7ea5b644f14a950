package com.fentatec.neuromultiplatform.infrastructure.communication.command

import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// Serializes all command traffic to the pedal.
val pedalCommandMutex = Mutex()

/**
 * Runs on the IO dispatcher and takes the shared mutex, so this write never interleaves with
 * another command's write or read.
 */
suspend fun PedalCommand.write(connection: WiredDeviceConnection): Result<Int> =
    withContext(Dispatchers.IO) {
        pedalCommandMutex.withLock {
            connection.write(bytes())
        }
    }

// Arithmetic right shift of a Short widened to Int.
infix fun Short.shr(bitCount: Int): Int = toInt() shr bitCount

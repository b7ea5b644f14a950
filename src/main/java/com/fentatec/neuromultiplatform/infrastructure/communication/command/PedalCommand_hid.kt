/*
 * Writes a pedal command over a wired connection and reads its reply on the IO dispatcher, letting
 * only one command run at a time.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun PedalCommand.writeAndRead(
    connection: WiredDeviceConnection,
    drop: Int = 0,
): Result<ByteArray> = withContext(Dispatchers.IO + NonCancellable) {
    // The shared mutex is held across write and read so no other command's bytes get in between,
    // and NonCancellable keeps the pair from being split.
    pedalCommandMutex.withLock {
        connection.write(bytes())
        connection.read(timeOut.toInt()).map {
            // Drops leading bytes from a successful reply, so drop = 1 turns [a, b, c] into [b,
            // c]; a failed result passes through unchanged.
            it.drop(drop).toByteArray()
        }
    }
}

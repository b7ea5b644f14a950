/*
 * Sets the contract for pedal commands: each one supplies its payload bytes and may override the
 * timing and response defaults. The write extension sends that payload on the IO dispatcher while
 * holding one shared mutex.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

interface PedalCommand {
    /**
     * The defaults are 1000 ms, no MIDI timeout, zero retries and no minimum response size.
     */
    val timeOut: Long
        get() = 1000L
    val midiTimeOut: Long?
        get() = null
    val midiRetryCount: Int
        get() = 0
    val minResponseDataSize: Int?
        get() = null

    fun bytes(): ByteArray
}

// Serializes all command traffic to the pedal.
val pedalCommandMutex = Mutex()

/**
 * Returns the connection's Result unchanged and reads none of the timing properties. The mutex is
 * not reentrant, so calling write while already holding it would suspend forever.
 */
suspend fun PedalCommand.write(connection: WiredDeviceConnection): Result<Int> =
    withContext(Dispatchers.IO) {
        pedalCommandMutex.withLock {
            connection.write(bytes())
        }
    }

// Arithmetic right shift of a Short widened to Int.
infix fun Short.shr(bitCount: Int): Int = toInt() shr bitCount

/*
 * Performs blocking HID reads and writes on an opened device and returns Result values instead of
 * throwing. One mutex serialises every read and write, so the shared 38-byte read buffer is used
 * by one caller at a time.
 */
package com.fentatec.neuromultiplatform.infrastructure.wireddevice

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.hid4java.HidDevice

class WiredDeviceConnection internal constructor(private val hidDevice : HidDevice) {

    private val readBuffer = ByteArray(DEFAULT_BUFFER_SIZE)
    val isConnected = !hidDevice.isClosed

    private val mutex = Mutex()

    init {
        hidDevice.setNonBlocking(false)
    }

    suspend fun write(bytes: ByteArray) : Result<Int> = mutex.withLock {
        val result = try {
            hidDevice.write(bytes, DEFAULT_BUFFER_SIZE, 0, false)
        } catch (e: IllegalStateException) {
            // This return leaves the withLock block early, and withLock still releases the mutex
            // on the way out.
            return Result.failure<Int>(e)
        }

        if(result == -1)
            Result.failure(Throwable("Error with write to HID"))
        else
            Result.success(result)
    }

    suspend fun read(timeout: Int = 1000) : Result<ByteArray> = mutex.withLock {
        val readResult = try {
            hidDevice.read(readBuffer, timeout)
        } catch (e: IllegalStateException) {
            return Result.failure<ByteArray>(e)
        }

        // A 0-byte read succeeds with an empty array. Reading 12 bytes gives copyOfRange(0, 12), a
        // fresh 12-byte array that later reads cannot overwrite.
        if(readResult < 0)
            Result.failure(Throwable("Error with read from HID"))
        else
            Result.success(readBuffer.copyOfRange(0, readResult))
    }

    suspend fun close() {
        hidDevice.close()
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 38
    }
}

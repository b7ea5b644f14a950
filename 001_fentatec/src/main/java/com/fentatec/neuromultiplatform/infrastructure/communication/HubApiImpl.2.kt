package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseExtFlashBlockCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.log.logger
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent

private const val DEVICE_NAME_LENGTH = 32

class HubApiImpl(
    private val connection: WiredDeviceConnection,
    private val mutex: Mutex
) : HubApi, KoinComponent, FirmwareUpdateApi {
    /**
     * Erases the external flash blocks, then writes the block header and the data
     * in 32-byte chunks while holding the device lock.
     */
    override suspend fun writeExtFlashBlock(
        productId: Int,
        data: ByteArray,
        address: Int,
        length: Int,
        header: Int,
        blockErase: Boolean,
        params: List<FirmwareUpdateApi.ParamBase>,
        hasName: Boolean,
    ) {
        var count = 0
        var length = length
        var currentAddress = address
        // Erase covers the data plus the 32-byte header in 4096-byte blocks, rounded up. Example:
        // length 5000 gives 5032 bytes, so 1 full block plus a 936-byte remainder makes 2 erases.
        var eraseCount = (length + DEVICE_NAME_LENGTH) / 4096
        val blockAddress = currentAddress / 4096
        val remainder = (length + 32) % 4096
        if (remainder != 0) {
            eraseCount += 1
        }

        val crc =
            if (hasName) {
                calculateChecksum(data, data.size - DEVICE_NAME_LENGTH)
            } else {
                calculateChecksum(data)
            }
        // Erase blocks
        // ---------------------------------
        while (count < eraseCount) {
            val response =
                if (blockErase) {
                    EraseExtFlashBlockCommand(
                        blockAddress + count
                    ).writeAndRead(connection).getOrNull()
                } else {
                    // Without blockErase, the loop still runs eraseCount times but sends nothing.
                    null
                }
            if (response != null) {
                // A first byte of 55 marks a successful erase
                if (response.size <= 1 || response[0] != 55.toByte()) {
                    logger.d { "Erase failed" }
                }
            }
            count++
        }
        // Write block header
        // ---------------------------------
        val counter = length / 32
        val value = length - (counter * 32)
        val bArray = ByteArray(32)
        if (hasName) {
            // With a name, the header reports the data size without the trailing 32 name bytes,
            // which the checksum also skips.
            length = data.size - DEVICE_NAME_LENGTH
        }
        // The header is big-endian. Length and checksum are little-endian and keep only their low
        // 16 bits.
        bArray[0] = ((header) shr 8).toByte() // header, high byte
        bArray[1] = (header).toByte() // header, low byte
        // ---------------------------------
        bArray[2] = ((length) and 255).toByte() // length
        bArray[3] = (((length) shr 8) and 255).toByte()
        // ---------------------------------
        bArray[4] = ((crc) and 255).toByte() // Check sum
        bArray[5] = (((crc) shr 8) and 255).toByte()
        // ---------------------------------
        var localPtr = 6
        if (hasName) {
            bArray[localPtr] = 1.toByte()
            localPtr++
        }
        if (!hasName && productId == 0x010e) {
            bArray[localPtr] = 0.toByte()
            localPtr++
        }

        // All parameters must fit in the 32-byte header after the fixed fields. Otherwise the
        // array index throws.
        params.forEach {
            when (it) {
                is FirmwareUpdateApi.ParamBase.ParamByte -> {
                    val item: Byte = it.value
                    bArray[localPtr] = item
                    localPtr += 1
                }

                is FirmwareUpdateApi.ParamBase.ParamFloat -> {
                    // Floats are truncated toward zero before being written as 4 little-endian
                    // bytes.
                    val item: Int = it.value.toInt()
                    bArray[localPtr] = item.toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 8).toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 16).toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 24).toByte()
                    localPtr += 1
                }

                is FirmwareUpdateApi.ParamBase.ParamInt -> {
                    val item: Int = it.value
                    bArray[localPtr] = item.toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 8).toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 16).toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 24).toByte()
                    localPtr += 1
                }

                is FirmwareUpdateApi.ParamBase.ParamUShort -> {
                    val item: UShort = it.value
                    bArray[localPtr] = item.toByte()
                    localPtr += 1
                    bArray[localPtr] = (item.toInt() shr 8).toByte()
                    localPtr += 1
                }

                else -> {}
            }
        }

        // Only the writes hold the mutex. The erases above run without it.
        mutex.withLock {
            // When the header is 0xFFFF, no header is written and data starts at the given address
            // instead of 32 bytes later.
            if (header != 0xFFFF) {
                // Write the 32-byte block header
                WriteExtFlashCommand(currentAddress, bArray).write(connection)

                currentAddress += DEVICE_NAME_LENGTH
            }

            var chunkIndex = 0
            var offset = 0

            while (chunkIndex < counter) {
                // Only logged; the copy below still fails on a short array
                if (offset + 32 > data.size) {
                    logger.d { "out of bounds" }
                }
                val chunk =
                    data.copyOfRange(fromIndex = offset, toIndex = offset + 32)
                WriteExtFlashCommand(
                    currentAddress, chunk
                ).write(connection)

                offset += 32
                currentAddress += 32
                chunkIndex++
            }

            // Writes the final partial chunk, shorter than 32 bytes.
            if (value > 0) {
                val temp =
                    data.copyOfRange(fromIndex = offset, toIndex = offset + value)
                WriteExtFlashCommand(currentAddress, temp).write(connection)
            }
        }
    }
}

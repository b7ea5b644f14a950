/*
 * Frames a write of at most 32 bytes to external flash at a 24-bit address, with a trailing zero
 * byte.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

import com.ditchoom.buffer.ByteOrder
import com.ditchoom.buffer.PlatformBuffer
import com.ditchoom.buffer.allocate
import com.fentatec.neuromultiplatform.infrastructure.platformbuffer.toByteArray

class WriteExtFlashCommand(
    private val address: Int,
    private val data: ByteArray
) : PedalCommand {

    init {
        // check throws at construction, so oversized data never reaches bytes().
        check(data.size <= 32) { "can't write more than 32 bytes to ext flash" }
    }

    /**
     * send write command with 24-bit address,
     * data length, up to 32 bytes of data,
     * then a 0 byte
     */
    override fun bytes(): ByteArray {
        // 38 is the largest possible frame: opcode, three address bytes, length, 32 data bytes and
        // the final zero.
        return PlatformBuffer.allocate(
            38,
            byteOrder = ByteOrder.BIG_ENDIAN
        ).run {
            writeByte(0x35)
            // Bits above 23 are dropped, so 0x012345 goes out as 01 23 45.
            writeByte((address shr 16).toByte())
            writeByte((address shr 8).toByte())
            writeByte(address.toByte())
            writeByte(data.size.toByte())
            writeBytes(data)
            writeByte(0.toByte())
            toByteArray()
        }
    }
}

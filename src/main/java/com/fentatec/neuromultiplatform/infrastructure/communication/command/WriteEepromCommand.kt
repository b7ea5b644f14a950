/*
 * Frames an EEPROM write as 0x81, then the address, the length byte and the raw data, in a buffer
 * sized to fit exactly.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

import com.ditchoom.buffer.ByteOrder
import com.ditchoom.buffer.PlatformBuffer
import com.ditchoom.buffer.allocate
import com.fentatec.neuromultiplatform.infrastructure.platformbuffer.toByteArray

class WriteEepromCommand(
    private val address: Byte,
    private val length: Byte,
    private val data: ByteArray
) : PedalCommand {
    override fun bytes(): ByteArray {
        // Three header bytes plus the data; the length byte is written as passed in, separately
        // from data.size.
        return PlatformBuffer.allocate(
            3 + data.size,
            byteOrder = ByteOrder.BIG_ENDIAN
        ).run {
            writeByte(0x81.toByte())
            writeByte(address)
            writeByte(length)
            writeBytes(data)
            // The bytes come back in write order: opcode, address, length, data.
            toByteArray()
        }
    }
}

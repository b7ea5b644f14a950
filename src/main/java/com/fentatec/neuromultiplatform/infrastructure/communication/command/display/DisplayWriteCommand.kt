/*
 * Wraps up to 35 bytes of data in a 38-byte frame made of opcode 0xD2, offset, block, the data,
 * then zero padding.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.display

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

/**
 * 0xD2 - write firmware to memory
 */
class DisplayWriteCommand(
    val data: ByteArray,
    val offset: Int,
    val block: Int
) : PedalCommand {
    override fun bytes(): ByteArray {
        // offset and block keep only their low 8 bits, and the padding count 35 - data.size fills
        // the frame to 38 bytes.
        return byteArrayOf(
            0xD2.toByte(),
            offset.toByte(),
            block.toByte()
        ) + data + List(35 - data.size) { 0.toByte() }
    }
}

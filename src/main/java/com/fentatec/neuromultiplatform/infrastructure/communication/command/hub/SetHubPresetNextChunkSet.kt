/*
 * Builds one data block: the byte 0x6E, a zero byte, then the big-endian block count and block
 * number, followed by the raw block bytes.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class SetHubPresetNextChunkSet(
    private val blockCount: Int,
    private val blockNumber: Int,
    private val data: ByteArray,
) : PedalCommand {
    override fun bytes(): ByteArray {
        // The high byte comes first, so a blockCount of 300 becomes 0x01, 0x2C.
        val sendData = mutableListOf(
            0x6E.toByte(),
            0x00.toByte(),
            (blockCount shr 8).toByte(),
            (blockCount and 0xFF).toByte(),
            (blockNumber shr 8).toByte(),
            (blockNumber and 0xFF).toByte()
        )
        sendData.addAll(data.toList())
        return sendData.toByteArray()
    }
}

/*
 * Sends 0x38 followed by the block number as a low byte and then a high byte; block 300 (0x12C)
 * becomes 0x2C, 0x01.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class EraseExtFlashBlockCommand(
    private val blockNumber: Int
) : PedalCommand {
    override fun bytes(): ByteArray = byteArrayOf(0x38, (blockNumber).toByte(), (blockNumber shr 8).toByte())

}

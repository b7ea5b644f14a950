/*
 * Encodes a seven-byte 't' command: the control index, the full 32-bit value least significant
 * byte first, then 1 or 0 for blockUntilComplete.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class SA262WriteUserControl(
    private val controlIndex: Byte,
    private val value: Int,
    private val blockUntilComplete: Boolean
) : PedalCommand {
    override fun bytes(): ByteArray {
        val bytes = ByteArray( 7)
        bytes[0] = 't'.code.toByte()
        bytes[1] = controlIndex

        // Little-endian order: a value of 0x01020304 yields bytes 04, 03, 02, 01 at positions 2 to
        // 5.
        bytes[2] = value.toByte()
        bytes[3] = (value shr 8).toByte()
        bytes[4] = (value shr 16).toByte()
        bytes[5] = (value shr 24).toByte()
        bytes[6] = (if (blockUntilComplete) 1 else 0).toByte() // Block-until-complete flag
        return bytes

    }


}

/*
 * Encodes a ten-byte 't' command: the control index, then the same 32-bit value written twice,
 * each copy least significant byte first.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class Write32BitControlSa26x(
    private val controlIndex: Byte,
    private val value: Int,
) :
    PedalCommand {

    override fun bytes(): ByteArray {
        val bytes = ByteArray(10)
        bytes[0] = 't'.code.toByte()
        bytes[1] = controlIndex

        bytes[2] = value.toByte()
        bytes[3] = (value shr 8).toByte()
        bytes[4] = (value shr 16).toByte()
        bytes[5] = (value shr 24).toByte()

        // The second copy is identical to bytes 2 to 5, so a value of 256 appears as 00 01 00 00
        // twice.
        bytes[6] = value.toByte()
        bytes[7] = (value shr 8).toByte()
        bytes[8] = (value shr 16).toByte()
        bytes[9] = (value shr 24).toByte()
        return bytes
    }


}

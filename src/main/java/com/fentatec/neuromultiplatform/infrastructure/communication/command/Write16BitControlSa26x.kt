/*
 * Encodes a nine-byte 't' command that writes the value twice: first as four bytes least
 * significant first, then as its low sixteen bits high byte first, followed by
 * arrayParameterIndex.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class Write16BitControlSa26x(
    private val controlIndex: Byte,
    private val value: Int,
    private val arrayParameterIndex : Byte=0
) :
    PedalCommand {
    override fun bytes(): ByteArray {
        // 't', index, 32-bit value (little-endian), 16-bit value (high byte first), array parameter index
        val bytes = ByteArray( 9)
        bytes[0] = 't'.code.toByte()
        bytes[1] = controlIndex

        bytes[2] = value.toByte()
        bytes[3] = (value shr 8).toByte()
        bytes[4] = (value shr 16).toByte()
        bytes[5] = (value shr 24).toByte()
        // Positions 6 and 7 repeat the low two bytes in reverse order, so 0x1234 gives 34 12 00 00
        // and then 12 34.
        bytes[6] = (value shr 8).toByte()
        bytes[7] = value.toByte()
        bytes[8] = arrayParameterIndex
        return bytes
    }


}

/*
 * Encodes a six-byte 't' command: the control index followed by the 32-bit value least significant
 * byte first, with no trailing flag byte.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class SA26xWriteIntUserControl(private val controlIndex: Byte, private val value: Int) :
    PedalCommand {
    override fun bytes(): ByteArray {
        val bytes = ByteArray(6)
        bytes[0] = 't'.code.toByte()
        bytes[1] = controlIndex
        // Negative values keep their two's-complement bits, so -1 becomes four 0xFF bytes.
        bytes[2] = value.toByte()
        bytes[3] = (value shr 8).toByte()
        bytes[4] = (value shr 16).toByte()
        bytes[5] = (value shr 24).toByte()
        return bytes
    }


}

/*
 * Encodes a six-byte 't' command: the control index followed by the whole 32-bit value least
 * significant byte first.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class Write32BitControlSa250_251_252_248_249(
    private val controlIndex: Byte, private val value: Int
) :
    PedalCommand {

    override fun bytes(): ByteArray {
        val bytes = ByteArray( 6)
        bytes[0] = 't'.code.toByte()
        bytes[1] = controlIndex
        // Each shift followed by toByte keeps one octet, so 0x0A0B0C0D gives 0D 0C 0B 0A.
        bytes[2] = value.toByte()
        bytes[3] = (value shr 8).toByte()
        bytes[4] = (value shr 16).toByte()
        bytes[5] = (value shr 24).toByte()
        return bytes
    }


}

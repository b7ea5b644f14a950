/*
 * Encodes a four-byte 'p' command that carries the control index and the low sixteen bits of the
 * value, high byte first.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class Write16BitControl(private val controlIndex: Byte, private val value: Int) :
    PedalCommand {
    override fun bytes(): ByteArray {
        val bytes = ByteArray( 4)
        bytes[0] = 'p'.code.toByte()
        bytes[1] = controlIndex
        // Split the value into two bytes
        bytes[2] = (value shr 8).toByte() // High byte
        // Low byte; bits above sixteen are dropped, so 0x12345 is sent as 23 45.
        bytes[3] = value.toByte()
        return bytes
    }


}

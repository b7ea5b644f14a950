/*
 * Encodes a five-byte 'p' command: the control index, the value's low sixteen bits high byte
 * first, then arrayParameterIndex, which defaults to 0.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class Write16BitControlSa250_251_248_249(
    private val controlIndex: Byte,
    private val value: Int,
    private val arrayParameterIndex : Byte=0
) :
    PedalCommand {
    override fun bytes(): ByteArray {
        val bytes = ByteArray( 5)
        bytes[0] = 'p'.code.toByte()
        bytes[1] = controlIndex
        // Split the value into two bytes
        bytes[2] = (value shr 8).toByte() // High byte
        bytes[3] = value.toByte()
        // For a value of 0x0102, the bytes after the index are 01 02 00 when arrayParameterIndex
        // is left at its default.
        bytes[4] = arrayParameterIndex
        return bytes
    }


}

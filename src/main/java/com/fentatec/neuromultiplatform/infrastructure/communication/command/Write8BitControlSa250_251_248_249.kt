/*
 * Encodes a four-byte 'p' command: the control index, the value cut down to one byte, then
 * arrayParameterIndex, which defaults to 0.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class Write8BitControlSa250_251_248_249(
    private val controlIndex: Byte,
    private val value: Int,
    private val arrayParameterIndex: Byte = 0
) :
    PedalCommand {
    override fun bytes(): ByteArray {
        val bytes = ByteArray( 4)
        bytes[0] = 'p'.code.toByte()
        bytes[1] = controlIndex
        // Only the low eight bits survive, so 300 is sent as 44 and -1 as 0xFF.
        bytes[2] = value.toByte()
        bytes[3] = arrayParameterIndex
        return bytes
    }


}

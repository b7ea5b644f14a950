/*
 * Encodes a three-byte 'p' command: the control index and the value cut down to its low eight
 * bits, with no array index byte.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class Write8BitControlSa252(
    private val controlIndex: Byte,
    private val value: Int
) :
    PedalCommand {
    override fun bytes(): ByteArray {
        val bytes = ByteArray( 3)
        bytes[0] = 'p'.code.toByte()
        bytes[1] = controlIndex
        bytes[2] = value.toByte()

        return bytes
    }


}

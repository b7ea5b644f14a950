/*
 * Builds a four-byte read request: the 'u' identifier, a constant 1, then offset and length, each
 * cut down to its low eight bits.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class ReadHardwareOptionsSa26xCommand(val offset: Int, val length: Int) :
    PedalCommand {
    override fun bytes(): ByteArray {
        val bytes = ByteArray(4)
        bytes[0] = 'u'.code.toByte()
        bytes[1] = 1.toByte()
        // toByte keeps only the low eight bits, so an offset of 300 is sent as 44.
        bytes[2] = offset.toByte()
        bytes[3] = length.toByte()
        return bytes
    }

    /**
     * Every read of this property returns 5.
     */
    override val midiRetryCount: Int
        get() = 5
}

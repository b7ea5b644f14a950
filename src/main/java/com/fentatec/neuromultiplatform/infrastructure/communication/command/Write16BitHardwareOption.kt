package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class Write16BitHardwareOption(private val optionIndex: Byte, private val value: Int) :
    PedalCommand {
    /**
     * Uses the 'o' command with the same big-endian split as 'p'. For example, 1000 encodes as 03
     * E8.
     */
    override fun bytes(): ByteArray {
        // 1 byte for the command + 1 for the index + 2 for the value
        val bytes = ByteArray( 4)
        bytes[0] = 'o'.code.toByte()
        bytes[1] = optionIndex
        // Split the value into two bytes
        bytes[2] = (value shr 8).toByte() // High byte
        bytes[3] = value.toByte()
        return bytes
    }


}

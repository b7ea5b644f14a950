package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class Write16BitControlSa270EqLevel(
    private val controlIndex: Byte, private val value: Int
) : PedalCommand {

    override fun bytes(): ByteArray {
        // The high byte is taken from the sign of the low byte alone. So -3 encodes as FF FD and 5
        // as 00 05.
        if (value.toByte() < 0) {
            // Negative value
            val bytes = ByteArray(4)
            bytes[0] = 'p'.code.toByte() // Command identifier
            bytes[1] = controlIndex
            bytes[2] = 0xFF.toByte() // High byte
            bytes[3] = value.toByte() //  (lower byte)
            return bytes

        } else {
            // Zero or positive value
            val bytes = ByteArray( 4)
            bytes[0] = 'p'.code.toByte() // Command identifier
            bytes[1] = controlIndex
            bytes[2] = 0x00.toByte() // High byte
            bytes[3] = value.toByte() // Value in lower byte
            return bytes
        }
    }


}

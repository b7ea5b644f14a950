/*
 * Encodes a signed control write as 0x70, the control index, a sign byte, then the value's low
 * byte.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class Write8BitSignedControl(
    private val controlIndex: Byte,
    private val value: Int
) : PedalCommand {
    /**
     * The sign byte is FF for negatives and 00 otherwise, so -5 ends FF FB and 5 ends 00 05.
     */
    override fun bytes() = if (value < 0) {
        byteArrayOf(0x70, controlIndex, -1, value.toByte())
    } else {
        byteArrayOf(0x70, controlIndex, 0, value.toByte())
    }
}

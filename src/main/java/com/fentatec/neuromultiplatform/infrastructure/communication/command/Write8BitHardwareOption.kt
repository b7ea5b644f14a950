/*
 * Encodes a hardware option write as 0x6F, the option index, and only the value's low byte.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class Write8BitHardwareOption(
    private val optionIndex: Byte,
    private val value: Int
) : PedalCommand {
    override fun bytes() = byteArrayOf(0x6F, optionIndex, value.toByte())
}

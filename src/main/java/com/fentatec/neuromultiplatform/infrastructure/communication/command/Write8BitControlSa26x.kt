/*
 * Builds an eight-byte control-write frame that starts with 0x74.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class Write8BitControlSa26x(
    private val controlIndex: Byte,
    private val value: Int,
    private val arrayParameterIndex: Byte = 0
) : PedalCommand {
    /**
     * The value is sent little-endian in four bytes, then its low byte is sent again: 300 gives 2C
     * 01 00 00 2C.
     */
    override fun bytes(): ByteArray =
        byteArrayOf(0x74, controlIndex, value.toByte(), (value shr 8).toByte(), (value shr 16).toByte(), (value shr 24).toByte(), value.toByte(), arrayParameterIndex)
}

/*
 * Builds a four-byte external flash read request from an opcode and an address, and sets MIDI
 * timeout, retry and minimum reply size values.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class ReadExtFlashCommand(
    private val address: Int,
) : PedalCommand {
    override val midiTimeOut: Long = 100

    override val midiRetryCount: Int = 5

    override val minResponseDataSize = 33

    /**
     * Sends the low 24 bits of the address high byte first, so 0x012345 becomes 01 23 45.
     */
    override fun bytes(): ByteArray = byteArrayOf(
        0x36,
        (address shr 16).toByte(),
        (address shr 8).toByte(),
        (address).toByte(),
    )
}

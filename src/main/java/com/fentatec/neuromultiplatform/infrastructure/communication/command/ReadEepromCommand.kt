/*
 * Builds a three-byte EEPROM read request made of an opcode, a start address and a length, and
 * sets MIDI retry and minimum reply size values.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class ReadEepromCommand(
    private val address: Byte,
    private val length: Byte,
) : PedalCommand {
    override val midiTimeOut: Long = 100

    override val midiRetryCount: Int = 5

    override val minResponseDataSize = 33

    override fun bytes(): ByteArray = byteArrayOf(0x80.toByte(), address, length)
}

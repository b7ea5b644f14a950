/*
 * Sends a two-byte request and overrides only the MIDI retry count, set to 5.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class ReadHardwareOptionsSa250Command() : PedalCommand {
    override fun bytes(): ByteArray = byteArrayOf(0x75, 0x01)

    override val midiRetryCount: Int = 5
}

/*
 * Sends the same single byte as PingCommand but overrides only the MIDI retry count, set to 5.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class ReadHardwareOptionsSa24xSa270Command() : PedalCommand {
    override fun bytes(): ByteArray = byteArrayOf(0x45)

    override val midiRetryCount: Int = 5
}

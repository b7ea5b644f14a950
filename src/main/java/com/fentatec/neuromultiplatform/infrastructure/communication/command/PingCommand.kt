/*
 * Defines a one-byte command that overrides only its MIDI timeout, set to 100.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class PingCommand : PedalCommand {
    override fun bytes(): ByteArray = byteArrayOf(0x45)

    override val midiTimeOut: Long = 100
}

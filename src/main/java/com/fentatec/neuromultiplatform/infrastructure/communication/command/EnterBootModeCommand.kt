/*
 * Sends the two bytes 0xA0 and then 0xA6, with the default timeout.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class EnterBootModeCommand : PedalCommand {
    override fun bytes(): ByteArray = byteArrayOf(0xa0.toByte(), 0xa6.toByte())
}

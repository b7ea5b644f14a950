/*
 * Sends the single byte 0xA5 and keeps the default 1000 ms timeout.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class BootResetCommand : PedalCommand {
    override fun bytes(): ByteArray = byteArrayOf(0xA5.toByte())
}

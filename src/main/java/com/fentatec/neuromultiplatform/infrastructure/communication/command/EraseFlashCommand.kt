/*
 * Sends the single byte 0xA1 and allows 5000 ms instead of the default 1000.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class EraseFlashCommand : PedalCommand {
    // Flash Erase
    override val timeOut = 5000L
    override fun bytes() = byteArrayOf(0xa1.toByte())
}

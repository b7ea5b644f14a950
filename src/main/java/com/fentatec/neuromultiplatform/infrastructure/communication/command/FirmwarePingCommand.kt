/*
 * Sends the single byte 0x45 and allows 3000 ms for the reply.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class FirmwarePingCommand : PedalCommand {
    override fun bytes() = byteArrayOf(0x45)
    override val timeOut = 3000L
}

/*
 * Sends the single byte 0x6B and allows 10000 ms for the reply.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class FactoryResetCommand : PedalCommand {
    override val timeOut = 10000L
    override fun bytes() = byteArrayOf(0x6b)
}

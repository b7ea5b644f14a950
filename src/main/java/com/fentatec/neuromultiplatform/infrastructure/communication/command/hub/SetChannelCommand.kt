/*
 * Builds a four-byte 0x58 message of port number, product id less 200, and channel; productId 201
 * is sent as 1, and each field keeps only its low 8 bits.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

/**
 * hub -> pedal
 */
class SetChannelCommand(private val portNumber: Int, private val productId: Int, private val channel: Int) : PedalCommand {
    override fun bytes(): ByteArray {
        // msgNumber = 88
        return byteArrayOf(
            0x58,
            portNumber.toByte(),
            (productId - 200).toByte(),
            channel.toByte()
        )
    }
}

/*
 * Builds a 38-byte 0x6C request naming a product and a channel, with 35 zero bytes filling the
 * rest of the frame.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

/**
 * hub -> pedal
 */
class GetHubPresetCommand(val productId: Int, val channel: Int) : PedalCommand {
    /**
     * The product id is sent less 200, so productId 203 goes out as byte 3.
     */
    override fun bytes(): ByteArray {
        // msgNumber = 108
        return byteArrayOf(
            0x6C,
            (productId - 200).toByte(),
            channel.toByte(),
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
        )
    }
}

/*
 * Builds a constant two-byte message, 0x46 followed by 0x00; it takes no parameters, so every
 * instance produces identical bytes.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

/**
 * hub -> pedal
 */
internal class GetHubConnectedPedalsCommand : PedalCommand {
    override fun bytes(): ByteArray {
        // msgNumber = 70
        return byteArrayOf(0x46, 0x00)
    }
}

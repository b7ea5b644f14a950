/*
 * Builds a 38-byte frame, 0xD3 plus 37 zero bytes, and overrides the command's timeOut with 2000
 * to wait for the checksum reply.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.display

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

/**
 * 0xD3 - get checksum from firmware memory
 */
class DisplayGetCheckSumCommand : PedalCommand {

    override fun bytes(): ByteArray {
        return byteArrayOf(
            0xD3.toByte(),
        ) + (0..36).map { 0.toByte() }
    }

    override val timeOut = 2000L
}

/*
 * Builds a fixed 38-byte frame with opcode 0xD4 and 37 zero padding bytes, carrying no parameters.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.display

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class DisplayBootExitCommand : PedalCommand {
    override fun bytes(): ByteArray {
        return byteArrayOf(
            0xD4.toByte(),
        ) + (0..36).map { 0.toByte() }
    }
}

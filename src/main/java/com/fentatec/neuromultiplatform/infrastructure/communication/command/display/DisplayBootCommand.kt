/*
 * Builds a fixed 38-byte frame for the display: opcode 0xD0 followed by 37 zero bytes, since
 * (0..36) yields 37 elements.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.display

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

/**
 * 0xD0 - enter bootloader mode
 */
class DisplayBootCommand : PedalCommand {
    override fun bytes(): ByteArray {
        return byteArrayOf(
            0xD0.toByte(),
        ) + (0..36).map { 0.toByte() }
    }
}

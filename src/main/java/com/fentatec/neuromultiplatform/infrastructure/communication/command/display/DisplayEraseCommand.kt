/*
 * Builds a fixed 38-byte frame whose first byte is 0xD1 and whose remaining 37 bytes are zero
 * padding.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.display

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

/**
 * 0xD1 - erase whole firmware storage
 */
class DisplayEraseCommand : PedalCommand {
    override fun bytes(): ByteArray {
        return byteArrayOf(
            0xD1.toByte(),
        ) + (0..36).map { 0.toByte() }
    }
}

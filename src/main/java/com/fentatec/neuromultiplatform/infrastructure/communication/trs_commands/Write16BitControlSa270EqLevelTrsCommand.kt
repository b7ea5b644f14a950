/*
 * Encodes an 8-bit signed level as a 16-bit control write from the constant 16, the big-endian
 * product id and the control index, choosing the high byte from the sign of the low byte before
 * addCheckSum.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands

import com.fentatec.neuromultiplatform.common.addCheckSum
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class Write16BitControlSa270EqLevelTrsCommand(
    private val productId: Int,
    private val controlIndex: Byte,
    private val value: Int
) : PedalCommand {
    override fun bytes(): ByteArray {
        // The high byte is the sign extension of the low byte
        return when {
            // Only the low 8 bits of value decide the branch. For example, -5 becomes 0xFF, 0xFB,
            // and 200 also lands here as 0xFF, 0xC8 because its low byte reads as -56. A value of
            // 100 takes the else branch as 0x00, 0x64.
            value.toByte() < 0 -> byteArrayOf(
                16,
                (productId shr 8).toByte(),
                productId.toByte(),
                controlIndex,
                0xFF.toByte(),
                value.toByte(),
            ).addCheckSum()
            else -> byteArrayOf(
                16,
                (productId shr 8).toByte(),
                productId.toByte(),
                controlIndex,
                0.toByte(),
                value.toByte(),
            ).addCheckSum()
        }
    }
}

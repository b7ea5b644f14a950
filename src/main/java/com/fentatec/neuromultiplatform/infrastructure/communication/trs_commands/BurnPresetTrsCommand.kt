/*
 * Builds a burn-preset frame from the constant 33, the product id as two big-endian bytes and the
 * preset slot index, then passes it through addCheckSum.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands

import com.fentatec.neuromultiplatform.common.addCheckSum
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class BurnPresetTrsCommand(private val productId: Int, private val presetSlotIndex: Byte) : PedalCommand {
    override fun bytes(): ByteArray {
        // A productId of 0x1234 yields the bytes 0x12 then 0x34, and any bits above 16 are dropped
        // by toByte.
        return byteArrayOf(
            33,
            (productId shr 8).toByte(),
            productId.toByte(),
            presetSlotIndex
        ).addCheckSum()
    }
}

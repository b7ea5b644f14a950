/*
 * Encodes a 16-bit control write as the constant 22, the big-endian product id, the control index,
 * the big-endian value and a trailing sub-index, passed through addCheckSum.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands

import com.fentatec.neuromultiplatform.common.addCheckSum
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class Write16BitControlSa250_251_252TrsCommand(
    private val productId: Int,
    private val controlIndex: Byte,
    private val value: Int,
    private val subIndex: Byte
) :
    PedalCommand {
    override fun bytes(): ByteArray {
        // Only the low 16 bits of value survive, so 0x1ABCD is sent as 0xAB, 0xCD, and subIndex
        // comes after the value rather than before it.
        return byteArrayOf(
            22,
            (productId shr 8).toByte(),
            productId.toByte(),
            controlIndex,
            (value shr 8).toByte(),
            value.toByte(),
            subIndex
        ).addCheckSum()
    }
}

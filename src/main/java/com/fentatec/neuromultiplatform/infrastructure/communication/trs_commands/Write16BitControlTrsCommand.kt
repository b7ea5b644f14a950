/*
 * Encodes a 16-bit control write as the constant 16, the big-endian product id, the control index
 * and the big-endian value, then passes it through addCheckSum.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands

import com.fentatec.neuromultiplatform.common.addCheckSum
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class Write16BitControlTrsCommand(private val productId: Int, private val controlIndex: Byte, private val value: Int) :
    PedalCommand {
    override fun bytes(): ByteArray {
        // A value of 0x0190 (400) is sent as 0x01, 0x90, and negative values keep the low 16 bits
        // of their two's complement.
        return byteArrayOf(
            16,
            (productId shr 8).toByte(),
            productId.toByte(),
            controlIndex,
            (value shr 8).toByte(),
            value.toByte()
        ).addCheckSum()
    }
}

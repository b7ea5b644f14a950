/*
 * Encodes a 32-bit control write as the constant 19, the big-endian product id and the control
 * index, followed by all four value bytes, then passes it through addCheckSum.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands

import com.fentatec.neuromultiplatform.common.addCheckSum
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class Write32BitControlTrsCommand(private val productId: Int, private val controlIndex: Byte, private val value: Int) :
    PedalCommand {
    override fun bytes(): ByteArray {
        // Value is sent little-endian
        return byteArrayOf(
            19,
            (productId shr 8).toByte(),
            productId.toByte(),
            controlIndex,
            value.toByte(),
            (value shr 8).toByte(),
            (value shr 16).toByte(),
            (value shr 24).toByte()
        ).addCheckSum()
    }
}

/*
 * Encodes a 16-bit hardware option write as the constant 49, the big-endian product id, the option
 * index and the big-endian value, passed through addCheckSum.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands

import com.fentatec.neuromultiplatform.common.addCheckSum
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class Write16BitHardwareOptionsTrsCommand(
    private val productId: Int,
    private val controlIndex: Byte,
    private val value: Int
) : PedalCommand {
    override fun bytes(): ByteArray {
        // This frame shares the leading byte 49 with the 8-bit hardware options frame, so only its
        // length tells them apart: here six bytes come before addCheckSum.
        return byteArrayOf(
            49,
            (productId shr 8).toByte(),
            productId.toByte(),
            controlIndex,
            (value shr 8).toByte(),
            value.toByte()
        ).addCheckSum()
    }
}

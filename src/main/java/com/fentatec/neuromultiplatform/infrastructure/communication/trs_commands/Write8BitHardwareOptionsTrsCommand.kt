/*
 * Encodes an 8-bit hardware option write as the constant 49, the big-endian product id, the option
 * index and one value byte, passed through addCheckSum.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands

import com.fentatec.neuromultiplatform.common.addCheckSum
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class Write8BitHardwareOptionsTrsCommand(
    private val productId: Int,
    private val controlIndex: Byte,
    private val value: Int
) : PedalCommand {
    override fun bytes(): ByteArray {
        // Only the low byte of value is sent, so 300 goes out as 44.
        return byteArrayOf(
            49,
            (productId shr 8).toByte(),
            productId.toByte(),
            controlIndex,
            value.toByte()
        ).addCheckSum()
    }
}

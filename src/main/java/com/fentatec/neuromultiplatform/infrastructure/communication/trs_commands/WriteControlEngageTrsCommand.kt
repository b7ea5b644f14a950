/*
 * Encodes a control engage write as the constant 21, the big-endian product id, the control index
 * and a single value byte, passed through addCheckSum.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands

import com.fentatec.neuromultiplatform.common.addCheckSum
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class WriteControlEngageTrsCommand(private val productId: Int, private val controlIndex: Byte, private val value: Int) :
    PedalCommand {
    override fun bytes(): ByteArray {
        // value is cut to its low 8 bits, so 256 is sent as 0.
        return byteArrayOf(
            21,
            (productId shr 8).toByte(),
            productId.toByte(),
            controlIndex,
            value.toByte()
        ).addCheckSum()
    }
}

/*
 * Wraps an arbitrary parameter payload in a frame that starts with the constant 32 and the
 * big-endian product id, then passes the whole frame through addCheckSum.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands

import com.fentatec.neuromultiplatform.common.addCheckSum
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class SendFullPedalParamsTrsCommand(private val productId: Int, private val data: ByteArray) : PedalCommand {
    override fun bytes(): ByteArray {
        val array = mutableListOf<Byte>()
        array.add(32.toByte())
        array.add((productId shr 8).toByte())
        array.add(productId.toByte())
        // The payload is copied in order after the three header bytes, so an empty data array
        // still yields the three-byte header.
        array.addAll(data.toList())
        return array.toByteArray().addCheckSum()
    }
}

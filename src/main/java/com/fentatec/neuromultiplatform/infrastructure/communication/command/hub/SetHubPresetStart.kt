/*
 * Builds a 38-byte frame that starts with 0x6D and carries the offset product id and the channel.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class SetHubPresetStart(
    private val productId: Int,
    private val channel: Int,
) : PedalCommand {
    override fun bytes(): ByteArray {
        val data = mutableListOf<Byte>(
            0x6D.toByte(),
            (productId - 0xc8).toByte(),
            channel.toByte()
        )

        // 35 zero bytes pad the three header bytes to 38, the same length as the SetHubPresetEnd
        // frame.
        data.addAll(List(35) { 0x00 })

        return data.toByteArray()
    }


}

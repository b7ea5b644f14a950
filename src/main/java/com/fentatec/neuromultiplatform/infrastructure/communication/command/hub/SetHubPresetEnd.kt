/*
 * Builds a fixed 38-byte frame made of the byte 0x6F followed by 37 zero bytes.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import kotlinx.coroutines.channels.Channel

class SetHubPresetEnd : PedalCommand {
    override fun bytes(): ByteArray {
        val data = mutableListOf<Byte>()
        data.add(0x6F)

        data.addAll(List(37) { 0x00 })

        return data.toByteArray()
    }

    /**
     * This is an unbuffered channel, so sending a result suspends until something receives it.
     */
    val response = Channel<Result<Boolean>>()
}

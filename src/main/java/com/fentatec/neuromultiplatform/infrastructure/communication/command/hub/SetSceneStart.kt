/*
 * Builds a one-byte frame holding only 0x4D; it takes no arguments and carries no scene data.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class SetSceneStart : PedalCommand {
    override fun bytes(): ByteArray {
        val byteArray = ByteArray(1)

        byteArray[0] = 0x4D

        return byteArray
    }
}

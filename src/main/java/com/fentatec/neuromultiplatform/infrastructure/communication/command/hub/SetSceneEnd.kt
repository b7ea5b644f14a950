/*
 * Builds a 38-byte frame that starts with 0x4F and carries an option code and a scene number, with
 * every remaining byte zero.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class SetSceneEnd(
    val sceneNumber: Int,
    val option: HubSceneOptions
) : PedalCommand {
    override fun bytes(): ByteArray {
        // A new ByteArray already starts as all zeros, so the writes to bytes 3 through 37 only
        // restate that padding, and the frame length stays 38.
        val byteArray = ByteArray(38)

        byteArray[0] = 0x4F
        // Only the low eight bits of option.value and sceneNumber are sent, so a scene number of
        // 256 would be written as 0.
        byteArray[1] = option.value.toByte()
        byteArray[2] = sceneNumber.toByte()
        byteArray[3] = 0x00
        byteArray[4] = 0x00
        byteArray[5] = 0x00
        byteArray[6] = 0x00
        byteArray[7] = 0x00
        byteArray[8] = 0x00
        byteArray[9] = 0x00
        byteArray[10] = 0x00
        byteArray[11] = 0x00
        byteArray[12] = 0x00
        byteArray[13] = 0x00
        byteArray[14] = 0x00
        byteArray[15] = 0x00
        byteArray[16] = 0x00
        byteArray[17] = 0x00
        byteArray[18] = 0x00
        byteArray[19] = 0x00
        byteArray[20] = 0x00
        byteArray[21] = 0x00
        byteArray[22] = 0x00
        byteArray[23] = 0x00
        byteArray[24] = 0x00
        byteArray[25] = 0x00
        byteArray[26] = 0x00
        byteArray[27] = 0x00
        byteArray[28] = 0x00
        byteArray[29] = 0x00
        byteArray[30] = 0x00
        byteArray[31] = 0x00
        byteArray[32] = 0x00
        byteArray[33] = 0x00
        byteArray[34] = 0x00
        byteArray[35] = 0x00
        byteArray[36] = 0x00
        byteArray[37] = 0x00

        return byteArray
    }
}

/*
 * Builds an eight-byte command that sets one numbered parameter on a channel, with the parameter
 * value written as a 32-bit little-endian integer after the header bytes.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class SetControlExtHub(
    private val productId: Int,
    private val channel: Int,
    val paramNumber: Int,
    var paramValue: Int
) : PedalCommand {
    override fun bytes(): ByteArray {
        val byteArray = ByteArray(8)

        byteArray[0] = 0x71
        byteArray[1] = (productId - 0xC8).toByte()
        byteArray[2] = channel.toByte()
        byteArray[3] = paramNumber.toByte()
        // The value is sent least significant byte first, so 0x01020304 gives bytes 04, 03, 02, 01
        // at indexes 4 to 7.
        byteArray[4] = (paramValue and 0xff).toByte()
        byteArray[5] = ((paramValue shr 8) and 0xff).toByte()
        byteArray[6] = ((paramValue shr 16) and 0xff).toByte()
        byteArray[7] = ((paramValue shr 24) and 0xff).toByte()
        return byteArray
    }

}

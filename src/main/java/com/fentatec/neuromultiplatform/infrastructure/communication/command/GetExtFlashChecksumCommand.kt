/*
 * Sends 0x39, then the address and then flashSize, each as three big-endian bytes, so bits above
 * 24 are lost; address 0x7000 becomes 0x00, 0x70, 0x00.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class GetExtFlashChecksumCommand(
    val address: Int,
    private val flashSize: Int
) : PedalCommand {
    override val timeOut = 5000L

    override fun bytes() = byteArrayOf(
        0x39,
        (address shr 16 and 0xFF).toByte(), (address shr 8 and 0xFF).toByte(), (address and 0xFF).toByte(),
        (flashSize shr 16 and 0xFF).toByte(), (flashSize shr 8 and 0xFF).toByte(), (flashSize and 0xFF).toByte(),
    )
}

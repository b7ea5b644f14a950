/*
 * Puts 0xAC and five zero bytes before the raw boot file chunk.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class WriteBootFileChunkCommand(val chunk: ByteArray) : PedalCommand {

    override fun bytes() = byteArrayOf(0xAC.toByte(), 0, 0, 0, 0, 0) + chunk
}

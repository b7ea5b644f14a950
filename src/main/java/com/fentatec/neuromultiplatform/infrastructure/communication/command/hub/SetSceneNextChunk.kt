/*
 * Builds one transfer block: the byte 0x4E, the scene number, the big-endian block count and
 * current block index, then the chunk bytes.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class SetSceneNextChunk(
    val sceneNumber: Int,
    val blockCount: Int,
    val currentBlock: Int,
    val chunk: ByteArray
) : PedalCommand {
    override fun bytes(): ByteArray {
        val byteArray = ByteArray(6)

        byteArray[0] = 0x4E
        byteArray[1] = sceneNumber.toByte()
        // Each field is masked with the high byte first, so a currentBlock of 258 gives 0x01,
        // 0x02.
        byteArray[2] = ((blockCount shr 8) and 0xff).toByte()
        byteArray[3] = (blockCount and 0xff).toByte()
        byteArray[4] = ((currentBlock shr 8) and 0xff).toByte()
        byteArray[5] = (currentBlock and 0xff).toByte()

        // The plus operator returns a new array that is 6 plus chunk.size bytes long.
        return byteArray + chunk
    }
}

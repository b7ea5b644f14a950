package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class SendFullPedalParamsDataChunkCommand(
    private val chunkData: ByteArray,
    private val offset: Int,
    private val isFinalChunk: Boolean
) : PedalCommand {
    /**
     * The offset and length bytes keep only their low 8 bits. An empty chunk still yields the four
     * header bytes with a length of 0.
     */
    override fun bytes(): ByteArray {
        val byteList = mutableListOf<Byte>().apply {
            add('v'.code.toByte()) // Command identifier
            add(if (isFinalChunk) 1 else 0) // Is this the final chunk
            add(offset.toByte()) // Offset of this data chunk
            add(chunkData.size.toByte()) // Length of the data payload
            addAll(chunkData.toList()) // Data payload
        }
        return byteList.toByteArray()
    }
}

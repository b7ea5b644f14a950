// Stand-in for the outside library com.ditchoom:buffer, which no registry here serves: a growable
// byte buffer with the members this project calls, written from its callers.
package com.ditchoom.buffer

enum class ByteOrder { BIG_ENDIAN, LITTLE_ENDIAN }

/**
 * Bytes are written at the position, which then moves on; the buffer grows past its first size.
 * [resetForRead] sets the limit to the position and rewinds it, so the written bytes are read back.
 */
interface PlatformBuffer {
    val byteOrder: ByteOrder
    fun writeByte(byte: Byte): PlatformBuffer
    fun writeBytes(bytes: ByteArray, offset: Int = 0, length: Int = bytes.size - offset): PlatformBuffer
    fun resetForRead()
    fun readByteArray(size: Int): ByteArray
    fun limit(): Int

    companion object
}

fun PlatformBuffer.Companion.allocate(size: Int, byteOrder: ByteOrder = ByteOrder.BIG_ENDIAN): PlatformBuffer =
    GrowableBuffer(size, byteOrder)

private class GrowableBuffer(size: Int, override val byteOrder: ByteOrder) : PlatformBuffer {
    private var data = ByteArray(size)
    private var position = 0
    private var limit = size

    private fun ensure(extra: Int) {
        if (position + extra > data.size) data = data.copyOf(maxOf(data.size * 2, position + extra))
        if (position + extra > limit) limit = position + extra
    }

    override fun writeByte(byte: Byte): PlatformBuffer {
        ensure(1)
        data[position++] = byte
        return this
    }

    override fun writeBytes(bytes: ByteArray, offset: Int, length: Int): PlatformBuffer {
        ensure(length)
        bytes.copyInto(data, position, offset, offset + length)
        position += length
        return this
    }

    override fun resetForRead() {
        limit = position
        position = 0
    }

    override fun readByteArray(size: Int): ByteArray {
        require(position + size <= limit) { "reading $size bytes past the limit $limit" }
        return data.copyOfRange(position, position + size).also { position += size }
    }

    override fun limit(): Int = limit
}

package com.fentatec.neuromultiplatform.infrastructure.platformbuffer

import com.ditchoom.buffer.ByteOrder
import com.ditchoom.buffer.PlatformBuffer
import com.ditchoom.buffer.allocate

/**
 * ```
 * val bytes: ByteArray = buildByteArray(349) {
 *      val value = 4.toByte()
 *      repeat(7) { index ->
 *          writeByte(value, index * 12 + 8)
 *          writeByte(value, index * 12 + 9)
 *      }
 *      writeUByte(43u, 89u)
 * }
 * ```
 * @param size size of buffer
 * @param order default = ByteOrder.BIG_ENDIAN
 * @param builder block that fills the buffer
 */
inline fun buildByteArray(
    size: Int,
    order: ByteOrder = ByteOrder.BIG_ENDIAN,
    builder: PlatformBuffer.() -> Unit
): ByteArray {

    // Each call fills a fresh buffer and hands back only its bytes.
    return PlatformBuffer.allocate(size, byteOrder = order).apply(builder).toByteArray()
}

/**
 * calls resetForRead and then returns [limit] bytes
 */
fun PlatformBuffer.toByteArray(): ByteArray {
    // Rewinds first so the bytes already written are returned, not what follows the current
    // position.
    resetForRead()
    return readByteArray(limit())
}

/*
 * Holds the constants used for framed pedal IDs and backup-capable product IDs, plus a helper that
 * cuts a byte array into equal chunks and zero-pads the last one.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.plus

/**
 * Ten listed IDs plus the twenty in 0xF0..0x103, thirty in all; 0x104 is outside the range and is
 * added explicitly.
 */
val PRODUCT_ID_WITH_BACKUP_CAPABILITY: PersistentList<Int> = persistentListOf(
    0xA3, 0xA4, 0xA5, 0x104, 0x106, 0x107, 0x108, 0x10E, 0x118, 0x119
) + (0xF0 until 0x104)

const val PEDAL_ID_BYTE_SIZE = 20
const val PEDAL_ID_WITH_HEADERS_BYTE_SIZE = PEDAL_ID_BYTE_SIZE + 2
const val PEDAL_ID_HEADER = 5.toByte()
const val PEDAL_ID_FOOTER = 0x30.toByte()
/**
 * This is 21, the last byte of the 22-byte framed ID.
 */
const val PEDAL_ID_FOOTER_INDEX = PEDAL_ID_WITH_HEADERS_BYTE_SIZE - 1
const val PEDAL_ID_ADDRESS = 0x7000
/**
 * 0x7000 shr 12 gives block 7.
 */
const val PEDAL_ID_BLOCK_INDEX = PEDAL_ID_ADDRESS shr 12
const val MAX_PRESET_SIZE_IN_MEMORY = 512

fun splitByteArrayIntoChunks(data: ByteArray, chunkSize: Int): List<ByteArray> {
    // Ceiling division: 10 bytes in chunks of 4 gives 3 chunks, the last holding bytes 8 and 9 and
    // then two zeros; empty data gives none, and chunkSize must be positive.
    val numberOfChunks = (data.size + chunkSize - 1) / chunkSize
    return List(numberOfChunks) { i ->
        val start = i * chunkSize
        if (start + chunkSize > data.size) {
            // If this is the last chunk and it's not full, manually create a new padded array
            return@List ByteArray(chunkSize) { index ->
                if (start + index < data.size) data[start + index] else 0
            }
        } else {
            // Otherwise, create a subset array
            return@List data.copyOfRange(start, start + chunkSize)
        }
    }
}

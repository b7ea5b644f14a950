/*
 * Builds the command that stores a preset in a slot. It sends opcode 0x6e, the slot index, a name
 * flag and, when a usable name exists, a 32-byte name field.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

import com.ditchoom.buffer.ByteOrder
import com.ditchoom.buffer.PlatformBuffer
import com.ditchoom.buffer.allocate
import com.fentatec.neuromultiplatform.infrastructure.platformbuffer.toByteArray

class BurnPresetCommand(
    private val presetSlotIndex: Byte,
    presetName: String?
) : PedalCommand {
    /**
     * The flag depends only on whether the constructor argument was null.
     */
    private val hasNameByteFlag = if (presetName == null) 0.toByte() else 1.toByte()
    /**
     * Blank names become null, and names longer than 32 characters keep their first 32.
     */
    private val presetName = presetName.takeUnless { it.isNullOrBlank() }?.let {
        if (it.length > 32) it.substring(0..31) else it
    }

    override fun bytes(): ByteArray {
        // Allocates 35 bytes, which is 3 header bytes plus the 32-byte name field.
        val byteArray = PlatformBuffer.allocate(3 + 32, byteOrder = ByteOrder.BIG_ENDIAN).apply {
            writeByte(0x6e)
            writeByte(presetSlotIndex)
            writeByte(hasNameByteFlag)
            getNameBytes()?.let { writeBytes(it) }
        }.toByteArray()
        return byteArray
    }

    private fun getNameBytes(): ByteArray? {
        val name = presetName ?: return null
        val strBytes = name.encodeToByteArray()
        // The name is UTF-8 encoded and padded to 32 bytes: "Rock" gives 4 bytes and then 28
        // zeros. Any bytes past 32 are dropped.
        return ByteArray(32) { i ->
            if (i < strBytes.size) strBytes[i] else 0
        }
    }
}

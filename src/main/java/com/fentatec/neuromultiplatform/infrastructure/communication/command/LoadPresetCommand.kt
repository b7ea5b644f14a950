package com.fentatec.neuromultiplatform.infrastructure.communication.command

class LoadPresetCommand(private val presetSlotIndex: Byte) : PedalCommand {
    /**
     * Opcode 0x77 followed by the slot index.
     */
    override fun bytes() = ByteArray(2).also {
        it[0] = 0x77.toByte()
        it[1] = presetSlotIndex
    }
}

package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

/**
 * hub -> pedal
 *
 * Load And Send Scene
 */
internal class SceneLoad(private val sceneNumber: Int) : PedalCommand {
    /**
     * Opcode, then sceneNumber's low 8 bits, then 37 zeros: 39 bytes, one more than the display
     * frames.
     */
    override fun bytes(): ByteArray {
        // msgNumber = 67
        // size = 39 (37 free bytes)
        return byteArrayOf(0x43, sceneNumber.toByte()) + (0..36).map { 0.toByte() }
    }
}

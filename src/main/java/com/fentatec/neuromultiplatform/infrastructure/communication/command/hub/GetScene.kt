package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

/**
 * hub -> pedal
 *
 * Load And Send Scene
 */
internal class GetScene(val sceneNumber: Int) : PedalCommand {
    /**
     * Same layout as SceneLoad except the opcode; sceneNumber keeps only its low 8 bits.
     */
    override fun bytes(): ByteArray {
        // msgNumber = 72
        // size = 39 (37 free bytes)
        return byteArrayOf(0x48, sceneNumber.toByte(),) + (0..36).map { 0.toByte() }
    }
}

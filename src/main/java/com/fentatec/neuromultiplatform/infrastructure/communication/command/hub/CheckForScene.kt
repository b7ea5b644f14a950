/*
 * Builds a two-byte message, 0x44 then the scene number; the number keeps only its low 8 bits, so
 * 256 becomes 0.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

/**
 * hub -> pedal
 *
 * Check for Saved Scene
 */
class CheckForScene(val sceneNumber: Int) : PedalCommand {
    override fun bytes(): ByteArray {
        // msgNumber = 68
        return byteArrayOf(0x44, sceneNumber.toByte())
    }
}

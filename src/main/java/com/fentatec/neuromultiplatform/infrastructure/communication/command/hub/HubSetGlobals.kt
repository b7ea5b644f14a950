/*
 * Packs a map of named global settings into a 12-byte 0x4A message and logs it in hex at debug
 * level before returning it. Any key absent from the map is sent as 0.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.hub

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.log.logger
import com.fentatec.neuromultiplatform.infrastructure.log.toHexString

class HubSetGlobals(val params: Map<String, Long>) : PedalCommand {
    override fun bytes(): ByteArray {
        // Single-byte settings keep only the low 8 bits of their Long value; each calibration
        // value takes two bytes, so an exp_calibration_min of 1000 (0x03E8) becomes 0x03, 0xE8.
        val cmdBytes = byteArrayOf(
            0x4A,
            params["channel"]?.toByte() ?: 0,
            params["omni_mode"]?.toByte() ?: 0,
            params["midi_out_mode"]?.toByte() ?: 0,
            params["hot_hand_x_midi_out_cc"]?.toByte() ?: 0,
            params["hot_hand_y_midi_out_cc"]?.toByte() ?: 0,
            params["expression_midi_out_cc"]?.toByte() ?: 0,
            params["autosave_scene"]?.toByte() ?: 0,
            // calibration values are sent as two bytes, high byte first
            (params["exp_calibration_min"] ?: 0L).shr(8).and(0xFF).toByte(), (params["exp_calibration_min"] ?: 0L).and(0xFF).toByte(),
            (params["exp_calibration_max"] ?: 0L).shr(8).and(0xFF).toByte(), (params["exp_calibration_max"] ?: 0L).and(0xFF).toByte(),
        )
        // This log runs on every call to bytes().
        logger.d { cmdBytes.toHexString() }
        return cmdBytes
    }
}

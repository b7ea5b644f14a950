/*
 * Builds a three-byte 0x80 frame: 1 to engage or 0 to disengage, then the control index.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

/**
 * engage or disengage controls
 */
class WriteEngageControlSa263(
    private val enabled: Boolean,
    private val controlIndex: Byte
) : PedalCommand {
    override fun bytes() =
        byteArrayOf(0x80.toByte(), (if (enabled) 1 else 0).toByte(), controlIndex)
}

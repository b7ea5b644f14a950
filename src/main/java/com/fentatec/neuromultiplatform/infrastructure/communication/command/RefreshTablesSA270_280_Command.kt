/*
 * Encodes a one-byte command made up only of the character 'y', with no arguments.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class RefreshTablesSA270_280_Command : PedalCommand {
    override fun bytes(): ByteArray {
        val bytes = ByteArray(1)
        bytes[0] = 'y'.code.toByte()
        return bytes
    }


}

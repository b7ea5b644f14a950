/*
 * Encodes a one-byte command made up only of the character 'x', with no arguments.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

internal class RefreshTablesCommand : PedalCommand {
    override fun bytes(): ByteArray {
        val bytes = ByteArray(1)
        bytes[0] = 'x'.code.toByte()
        return bytes
    }


}

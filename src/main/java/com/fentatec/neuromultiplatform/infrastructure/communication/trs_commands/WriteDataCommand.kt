/*
 * Sends a frame built by the caller without change, adding no header or checksum.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand

class WriteDataCommand(private val data: ByteArray): PedalCommand {
    override fun bytes(): ByteArray {
        // Returns the same array reference, so later changes to it change what bytes() yields.
        return data
    }
}

/*
 * Sends the single byte 0xA4 and keeps the default 1000 ms timeout.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class BootExitCommand : PedalCommand {
    override fun bytes() = ByteArray(1) {
        0xA4.toByte()
    }
}

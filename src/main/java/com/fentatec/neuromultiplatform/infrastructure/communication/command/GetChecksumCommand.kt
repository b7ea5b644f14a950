/*
 * Sends the single byte 0xA7 and keeps the default 1000 ms timeout.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class GetChecksumCommand : PedalCommand {
    override fun bytes() = byteArrayOf(0xA7.toByte())
}

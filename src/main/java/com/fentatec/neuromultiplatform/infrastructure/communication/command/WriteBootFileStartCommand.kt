package com.fentatec.neuromultiplatform.infrastructure.communication.command

/**
 * This single-byte 0xAA command carries no data of its own.
 */
class WriteBootFileStartCommand : PedalCommand {
    /**
     * send this first, then send with chunks
     */
    override fun bytes() = byteArrayOf(0xAA.toByte())
}

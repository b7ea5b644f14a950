/*
 * Requests a chunk of parameter data as 0x75, 0, offset, size, allowing 3000 ms, a 100 ms MIDI
 * timeout, 5 retries and a reply of at least 17 bytes.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

class GetFullPedalParamsDataChunkCommand(
    private val offset: Int,
    private val size: Int
) : PedalCommand {
    override val timeOut = 3000L
    override val midiTimeOut = 100L
    override val midiRetryCount = 5
    override val minResponseDataSize = 17

    override fun bytes() = ByteArray(4).apply {
        this[0] = 0x75
        this[1] = 0
        // Only the low 8 bits are sent, so an offset of 256 goes out as 0.
        this[2] = offset.toByte()
        this[3] = this@GetFullPedalParamsDataChunkCommand.size.toByte() // the command's size, not the array's
    }
}

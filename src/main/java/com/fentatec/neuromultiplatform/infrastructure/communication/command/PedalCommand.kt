package com.fentatec.neuromultiplatform.infrastructure.communication.command

/**
 * Defaults are timeOut 1000, no MIDI timeout, zero retries and no minimum response size.
 */
interface PedalCommand {
    val timeOut: Long
        get() = 1000L
    val midiTimeOut: Long?
        get() = null
    val midiRetryCount: Int
        get() = 0
    val minResponseDataSize: Int?
        get() = null

    fun bytes(): ByteArray
}

package com.fentatec.neuromultiplatform.infrastructure.trs

import kotlinx.coroutines.flow.StateFlow

/**
 * The audio output that carries pedal commands over a TRS cable.
 */
interface Trs {
    val isAvailable: Boolean
    val isPlugged: StateFlow<Boolean>
    val sampleRate: Int

    fun start()
    fun setChannelInversion(inverted: Boolean)
    fun setPhaseInversion(inverted: Boolean)
    fun setVolume(volume: Float)
    fun playSamples(samples: ShortArray)
}

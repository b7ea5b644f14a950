/*
 * Implements Trs with no behaviour: it reports unavailable, unplugged and a zero sample rate, and
 * ignores all control and playback calls.
 */
package com.fentatec.neuromultiplatform.infrastructure.trs

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TrsImpl : Trs {
    override val isAvailable: Boolean
        get() = false
    /**
     * Every read returns a new flow that stays false.
     */
    override val isPlugged: StateFlow<Boolean>
        get() = MutableStateFlow(false)

    override val sampleRate: Int
        get() = 0

    override fun start() {}

    override fun setChannelInversion(inverted: Boolean) {}
    override fun setPhaseInversion(inverted: Boolean) {}
    override fun setVolume(volume: Float) {}
    override fun playSamples(samples: ShortArray) {}
}

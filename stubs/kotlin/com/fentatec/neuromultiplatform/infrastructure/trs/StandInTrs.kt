// Stand-in for the TRS audio output, which this machine lacks: an output that is available and
// plugged at a sample rate the pattern maps hold, keeps the samples it is given instead of playing
// them, and keeps the phase, channel and volume it was set to. The start binds it in place of
// TrsImpl when the setting NEURO_TRS is "standin".
package com.fentatec.neuromultiplatform.infrastructure.trs

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.CopyOnWriteArrayList

class StandInTrs(override val sampleRate: Int = 48000) : Trs {
    override val isAvailable: Boolean = true
    override val isPlugged: StateFlow<Boolean> = MutableStateFlow(true)

    /** Every playSamples call, in order. */
    val played: MutableList<ShortArray> = CopyOnWriteArrayList()
    var started = false
        private set
    var phaseInverted = false
        private set
    var channelInverted = false
        private set
    var volume = 1f
        private set

    override fun start() { started = true }
    override fun setChannelInversion(inverted: Boolean) { channelInverted = inverted }
    override fun setPhaseInversion(inverted: Boolean) { phaseInverted = inverted }
    override fun setVolume(volume: Float) { this.volume = volume }
    override fun playSamples(samples: ShortArray) { played += samples.copyOf() }
}

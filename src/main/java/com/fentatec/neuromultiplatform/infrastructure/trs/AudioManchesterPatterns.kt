package com.fentatec.neuromultiplatform.infrastructure.trs

import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/**
 * Manchester patterns by output sample rate. A bit is two half-bit levels, 1 = high then low and
 * 0 = low then high, halfBit samples each; two equal bits meet through one sample at 0. The signal
 * ramps in from silence to the first half-bit level and back out from the last one.
 */
private fun manchesterPattern(sampleRate: Int, halfBit: Int) = AudioManchesterEncoderPattern(
    sampleRate = sampleRate,
    beforeSignalPatternList = persistentListOf(
        AudioPatternType.LinearTransitionLevel(0.0, 1.0, halfBit),
        AudioPatternType.SimpleLevel(1.0, 4 * halfBit),
    ),
    oneSamples = (List(halfBit) { 1.0 } + List(halfBit) { -1.0 }).toImmutableList(),
    zeroSamples = (List(halfBit) { -1.0 } + List(halfBit) { 1.0 }).toImmutableList(),
    oneToOneTransitionSamples = persistentListOf(0.0),
    oneToZeroTransitionSamples = persistentListOf(),
    zeroToOneTransitionSamples = persistentListOf(),
    zeroToZeroTransitionSamples = persistentListOf(0.0),
    afterSignalPatternList = persistentListOf(
        AudioPatternType.SimpleLevel(-1.0, 4 * halfBit),
        AudioPatternType.LinearTransitionLevel(-1.0, 0.0, halfBit),
    ),
)

// About 2400 bits per second.
fun audioManchesterPatternMap(): Map<Int, AudioManchesterEncoderPattern> =
    listOf(44100 to 9, 48000 to 10).associate { (rate, halfBit) -> rate to manchesterPattern(rate, halfBit) }

// Half the bit rate, for the 24X pedals.
fun audioManchesterPatternMapFor24X(): Map<Int, AudioManchesterEncoderPattern> =
    listOf(44100 to 18, 48000 to 20).associate { (rate, halfBit) -> rate to manchesterPattern(rate, halfBit) }

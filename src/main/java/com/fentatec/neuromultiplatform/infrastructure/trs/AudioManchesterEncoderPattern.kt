/*
 * Defines the waveform pieces the encoder joins: samples for each bit value and each adjacent-bit
 * pair, plus lead-in and trailing patterns it expands and multiplies by the first or last bit's
 * sign.
 */
package com.fentatec.neuromultiplatform.infrastructure.trs

import kotlinx.collections.immutable.ImmutableList

data class AudioManchesterEncoderPattern(
    val sampleRate: Int = 0,
    val beforeSignalPatternList: ImmutableList<AudioPatternType>,
    val oneSamples: ImmutableList<Double>,
    val zeroSamples: ImmutableList<Double>,
    val oneToOneTransitionSamples: ImmutableList<Double>,
    val oneToZeroTransitionSamples: ImmutableList<Double>,
    val zeroToOneTransitionSamples: ImmutableList<Double>,
    val zeroToZeroTransitionSamples: ImmutableList<Double>,
    val afterSignalPatternList: ImmutableList<AudioPatternType>
)

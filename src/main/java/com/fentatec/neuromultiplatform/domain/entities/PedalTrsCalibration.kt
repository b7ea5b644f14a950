/*
 * Snapshot of the current calibration step plus a blink flag, two inversion flags and volume
 * bounds.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class PedalTrsCalibration(
    val step: PedalTrsCalibrationStep,
    val ledBlink: Boolean,
    val phaseInvert: Boolean,
    val channelInvert: Boolean,
    val minimumVolume: Float,
    val maximumVolume: Float
)

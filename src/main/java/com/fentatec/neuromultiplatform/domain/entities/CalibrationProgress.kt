/*
 * Models calibration state: idle, in progress with a Float value, or finished.
 */
package com.fentatec.neuromultiplatform.domain.entities

/**
 * Being sealed, a when over these three cases needs no else branch.
 */
sealed class CalibrationProgress {
    data object Idle : CalibrationProgress()
    data class InProgress(val progress: Float) : CalibrationProgress()
    data object Finished : CalibrationProgress()
}

/*
 * Sealed steps let a when over them stay exhaustive without an else branch.
 */
package com.fentatec.neuromultiplatform.domain.entities

sealed class PedalTrsCalibrationStep {
    /**
     * The one step carrying data: progress plus a step number.
     */
    data class PhaseChannel(val progress: CalibrationProgress, val stepNumber: Int) :
        PedalTrsCalibrationStep()

    data object MinVolume : PedalTrsCalibrationStep()
    data object MaxVolume : PedalTrsCalibrationStep()
    data object Finished : PedalTrsCalibrationStep()
    data object Failed : PedalTrsCalibrationStep()
}

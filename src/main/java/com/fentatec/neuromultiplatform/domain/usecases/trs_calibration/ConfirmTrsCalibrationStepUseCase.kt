/*
 * Passes the confirm flag for a TRS calibration step straight to the pedal repository and returns
 * whatever that call returns.
 */
package com.fentatec.neuromultiplatform.domain.usecases.trs_calibration

import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ConfirmTrsCalibrationStepUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    fun execute(confirm: Boolean) = pedalRepo.confirmTrsCalibrationStep(confirm)
}

/*
 * Begins a TRS calibration through the pedal repository, the same injected repository type that
 * the other calibration use cases call.
 */
package com.fentatec.neuromultiplatform.domain.usecases.trs_calibration

import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class StartTrsCalibrationUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    fun execute() = pedalRepo.startTrsCalibration()
}

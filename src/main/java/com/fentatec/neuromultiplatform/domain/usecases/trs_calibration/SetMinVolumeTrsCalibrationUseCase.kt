/*
 * Hands the minimum volume for TRS calibration unchanged to the pedal repository; no range check
 * or clamping is done here.
 */
package com.fentatec.neuromultiplatform.domain.usecases.trs_calibration

import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetMinVolumeTrsCalibrationUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    fun execute(minVolume: Float) = pedalRepo.setMinVolumeTrsCalibration(minVolume)
}

/*
 * Saves pedal TRS calibration settings through the repository; unlike its sibling use cases it
 * carries no @NativeCoroutines annotation.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdateTrsSettingsUseCase : KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    /**
     * The settings object goes to the repository unchanged, and its result is returned as is.
     */
    suspend fun execute(trsSettings: PedalTrsSettings) =
        appSettingsRepo.setTrsCalibrationSettings(trsSettings)
}

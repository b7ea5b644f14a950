/*
 * Exposes the pedal TRS calibration settings held by the AppSettingsRepo as a Flow, with the
 * repository resolved through Koin when the use case is built.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetTrsSettingUseCase : KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    fun execute(): Flow<PedalTrsSettings?> {
        // Each emission, including null, passes through unchanged.
        return appSettingsRepo.trsCalibrationSettings.map { trsCalSettings ->
            trsCalSettings
        }
    }
}

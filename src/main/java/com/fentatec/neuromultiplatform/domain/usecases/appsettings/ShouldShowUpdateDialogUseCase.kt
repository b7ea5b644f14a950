/*
 * Decides whether to offer an update dialog, and only on Windows: it waits for the first non-null
 * app settings, asks the launcher check for its status, and returns true for a critical or
 * optional app update or a downloaded launcher update.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import kotlinx.coroutines.flow.filterNotNull
import com.fentatec.neuromultiplatform.app.PlatformType
import com.fentatec.neuromultiplatform.app.getPlatform
import com.fentatec.neuromultiplatform.domain.entities.app_config.AppUpdateStatus
import com.fentatec.neuromultiplatform.domain.entities.app_config.LauncherUpdateStatus
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ShouldShowUpdateDialogUseCase : KoinComponent {

    private val appSettingsRepo: AppSettingsRepo = get()
    private val checkLauncherUpdateStatusUseCase: CheckLauncherUpdateStatusUseCase = get()

    suspend fun execute(): Boolean {
        if (getPlatform().type != PlatformType.WINDOWS) {
            return false
        }

        // first() suspends until the settings flow emits a non-null value, so this call waits
        // while settings are still unloaded.
        val appConfig = appSettingsRepo.appSettings.filterNotNull().first().appConfig
        val launcherStatus = checkLauncherUpdateStatusUseCase.execute()
        
        // Any one of the three conditions is enough to return true.
        return appConfig.updateStatus == AppUpdateStatus.CRITICAL_UPDATE ||
                appConfig.updateStatus == AppUpdateStatus.OPTIONAL_UPDATE ||
                launcherStatus.status == LauncherUpdateStatus.DOWNLOADED
    }
}

/*
 * Asks the remote settings storage to refresh the app configuration for the given current app
 * version, with a native wrapper from @NativeCoroutines.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdateAppConfigUseCase() : KoinComponent {
    /**
     * Koin get() resolves this at construction, so a missing binding fails there rather than in
     * execute.
     */
    private val appSettingsRemoteStorage: AppSettingsRemoteStorage = get()

    @NativeCoroutines
    suspend fun execute(currentAppVersion: String) =
        appSettingsRemoteStorage.updateAppConfig(currentAppVersion)
}

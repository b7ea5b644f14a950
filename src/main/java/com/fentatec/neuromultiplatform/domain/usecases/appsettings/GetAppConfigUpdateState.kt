/*
 * Exposes the app-config updated state as a Flow of Booleans. The state comes from the remote
 * app-settings storage, and the use case adds a wrapper for native callers.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorage
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAppConfigUpdateState : KoinComponent {

    /**
     * Resolved from Koin when the instance is constructed.
     */
    private val appSettingsRemoteStorage: AppSettingsRemoteStorage = get()

    @NativeCoroutines
    fun execute(): Flow<Boolean> {
        return appSettingsRemoteStorage.getAppConfigUpdatedState()
    }
}

/*
 * Fetches the list of app versions from the remote app-settings storage and passes its Result
 * straight back. A failure reaches the caller as a failed Result instead of being handled here.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorage
import com.fentatec.neuromultiplatform.domain.entities.AppVersion
import kotlinx.collections.immutable.ImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAppVersionsUseCase : KoinComponent {

    private val appSettingsRemoteStorage: AppSettingsRemoteStorage = get()

    @NativeCoroutines
    suspend fun execute(): Result<ImmutableList<AppVersion>> {
        return appSettingsRemoteStorage.getAppVersions()
    }
}

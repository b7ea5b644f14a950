/*
 * Fetches the version number of the encrypted Windows library from remote app-settings storage and
 * returns the storage call's Result.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetDSPWindowsLibraryVersionUseCase : KoinComponent {
    /**
     * Resolved from Koin when the use case is constructed, so a binding must already be registered
     * by then.
     */
    private val appSettingsRemoteRepo: AppSettingsRemoteStorage = get()
    suspend fun execute(): Result<Int> {
        return appSettingsRemoteRepo.getWindowsEncryptedLibraryVersion()
    }
}

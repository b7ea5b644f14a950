/*
 * Fetches the published Android library version number from remote app-settings storage and
 * returns that call's Result unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Read published Android library version from remote storage
 */
class GetDSPAndroidLibraryVersionUseCase : KoinComponent {
    /**
     * Koin resolves this when the use case is constructed.
     */
    private val appSettingsRemoteRepo: AppSettingsRemoteStorage = get()

    suspend fun execute(): Result<Int> {
        return appSettingsRemoteRepo.getAndroidEncryptedLibraryVersion()
    }
}

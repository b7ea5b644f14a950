/*
 * Requests the Android library record from remote app-settings storage for a given public key and
 * returns the storage Result unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.data.parse.entity.ParseDSPLibrary
import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetDSPLibUseCase : KoinComponent {
    private val appSettingsRemoteRepo: AppSettingsRemoteStorage = get()

    suspend fun execute(publicKey: String): Result<ParseDSPLibrary> {
        // The key is forwarded without any validation here.
        return appSettingsRemoteRepo.getAndroidEncryptedLibrary(publicKey)
    }
}

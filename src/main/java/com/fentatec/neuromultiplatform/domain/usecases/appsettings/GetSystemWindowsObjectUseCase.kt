/*
 * Requests the encrypted Windows library as a system object from remote app-settings storage for
 * the given public key.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.data.parse.entity.ParseSystemObject
import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetSystemWindowsObjectUseCase : KoinComponent {
    private val appSettingsRemoteRepo: AppSettingsRemoteStorage = get()

    /**
     * Unlike GetSystemObjectUseCase, this takes no architecture flag and calls a separate storage
     * method; the Result is returned unchanged.
     */
    suspend fun execute(publicKey: String): Result<ParseSystemObject> = appSettingsRemoteRepo.getWindowsEncryptedLibrary(publicKey)
}

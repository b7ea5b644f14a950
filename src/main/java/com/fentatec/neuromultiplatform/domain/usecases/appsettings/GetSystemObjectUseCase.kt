/*
 * Requests the encrypted system object from remote app-settings storage for a given public key and
 * architecture.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.data.parse.entity.ParseSystemObject
import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetSystemObjectUseCase : KoinComponent {
    private val appSettingsRemoteRepo: AppSettingsRemoteStorage = get()

    /**
     * Both arguments are forwarded unchanged, and the storage call's Result, whether success or
     * failure, is returned as is.
     */
    suspend fun execute(publicKey: String, isX86: Boolean): Result<ParseSystemObject> = appSettingsRemoteRepo.getEncryptedSystemObject(publicKey, isX86)
}

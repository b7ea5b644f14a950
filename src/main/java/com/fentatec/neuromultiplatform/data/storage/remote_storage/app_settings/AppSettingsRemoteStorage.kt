/*
 * Contract for fetching the remote app configuration, the app versions, and the encrypted native
 * libraries or system objects for each platform. Results use the standard kotlin.Result, not the
 * project's own Result type that the other storages use.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings

import com.fentatec.neuromultiplatform.data.parse.entity.ParseDSPLibrary
import com.fentatec.neuromultiplatform.data.parse.entity.ParseSystemObject
import com.fentatec.neuromultiplatform.domain.entities.AppVersion
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.StateFlow

interface AppSettingsRemoteStorage {
    suspend fun updateAppConfig(currentAppVersion: String)
    suspend fun getAppVersions(): kotlin.Result<ImmutableList<AppVersion>>
    /**
     * This does not suspend: callers observe the flag as a StateFlow instead of awaiting it.
     */
    fun getAppConfigUpdatedState(): StateFlow<Boolean>
    suspend fun getAndroidEncryptedLibrary(publicKey: String): kotlin.Result<ParseDSPLibrary>
    suspend fun getAndroidEncryptedLibraryVersion(): kotlin.Result<Int>
    suspend fun getWindowsEncryptedLibraryVersion(): kotlin.Result<Int>
    suspend fun getMacOSEncryptedLibraryVersion(): kotlin.Result<Int>
    suspend fun getEncryptedSystemObject(publicKey: String, isX86: Boolean): kotlin.Result<ParseSystemObject>
    suspend fun getWindowsEncryptedLibrary(publicKey: String): kotlin.Result<ParseSystemObject>
}

/*
 * Fetches app settings data from a Parse backend and hands it on as domain entities, as raw Parse
 * objects or as a stored config. Every request runs inside parseQuery.makeAuthorizedQuery, which
 * passes a token to a block; the block calls queryApi for either a class listing or a cloud
 * function and decodes the JSON reply with parseQuery.json. The project's own Result from that
 * call is then turned into kotlin.Result, except for the app config, which is written to
 * AppSettingsRepo instead. A StateFlow flag links updateAppConfig and getAppConfigUpdatedState, so
 * observers learn when a config has been stored.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseAppConfig
import com.fentatec.neuromultiplatform.data.parse.entity.ParseAppVersion
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCloudFunction
import com.fentatec.neuromultiplatform.data.parse.entity.ParseDSPLibrary
import com.fentatec.neuromultiplatform.data.parse.entity.ParseDSPPublicKey
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseSystemObject
import com.fentatec.neuromultiplatform.domain.entities.AppVersion
import com.fentatec.neuromultiplatform.domain.entities.app_config.toEntity as toAppConfigEntity
import com.fentatec.neuromultiplatform.domain.entities.toEntity
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.encodeToString

/**
 * Keeps no cache of its own; the only state it holds is the config-updated flag, and the app
 * config itself goes to the injected AppSettingsRepo.
 */
class AppSettingsRemoteStorageImpl(
    private val parseQuery: ParseQuery,
    private val appSettingsRepo: AppSettingsRepo
): AppSettingsRemoteStorage{
    /**
     * Starts false and is only ever set to true, after a successful save; nothing here resets it,
     * so once true it stays true for this instance.
     */
    private val _isAppConfigUpdated = MutableStateFlow(false)
    /**
     * Returns Unit rather than a result, so a caller can only tell that an update worked by
     * watching getAppConfigUpdatedState.
     */
    override suspend fun updateAppConfig(currentAppVersion: String) {
       val appConfigResult = parseQuery.makeAuthorizedQuery { token ->
           // No filter, include, sort order, item count or key selection; page size of 1000
           val response = parseQuery.queryApi.getAll(
               token,
               ParseClass.APP_CONFIG.className,
               null,
               null,
               null,
               1000,
               null,
               null
           )
           parseQuery.json.decodeFromString<ParseMultipleResult<ParseAppConfig>>(response).results.toImmutableList()
       }
        when(appConfigResult){
            is Result.Success-> {
                // Only the first row is used: if the server sends two config rows, the second is
                // ignored, and an empty list returns early without touching the repo or the flag.
                // A successful result is expected to carry a non-null list, since the !! throws
                // otherwise.
                val appConfig = appConfigResult.value!!.firstOrNull() ?: return
                // The aliased toEntity from the app_config package needs the running app version,
                // unlike the toEntity used for AppVersion below.
                val appConfigEntity = appConfig.toAppConfigEntity(currentAppVersion)
                appSettingsRepo.setAppConfig(appConfigEntity)
                // The flag is raised only after setAppConfig returns, so a collector that sees
                // true can read the new config from the repo.
                _isAppConfigUpdated.value = true
            }

            is Result.Error -> {
                // A failed query is only printed; the flag keeps its previous value and the error
                // does not reach the caller.
                println("Error app config ${appConfigResult.error}")
            }
        }
    }

    /**
     * Maps each ParseAppVersion to an AppVersion in server order; an empty class gives a success
     * holding an empty list, not a failure.
     */
    override suspend fun getAppVersions(): kotlin.Result<ImmutableList<AppVersion>> {
        val appVersionsResult = parseQuery.makeAuthorizedQuery { token ->
            // No filter, include, sort order, item count or key selection; page size of 1000
            val response = parseQuery.queryApi.getAll(
                token,
                ParseClass.APP_VERSION.className,
                null,
                null,
                null,
                1000,
                null,
                null
            )
            parseQuery.json.decodeFromString<ParseMultipleResult<ParseAppVersion>>(response).results.toImmutableList()
        }
        return when(appVersionsResult){
            is Result.Success -> {
                kotlin.Result.success(appVersionsResult.value!!.map{parseAppVersion ->
                    parseAppVersion.toEntity()
                }.toImmutableList())
            }
            is Result.Error -> {
                kotlin.Result.failure(appVersionsResult.error)
            }
        }
    }

    /**
     * Gives callers a read-only view, so only updateAppConfig can change the value; a new
     * collector receives the current value straight away.
     */
    override fun getAppConfigUpdatedState(): StateFlow<Boolean> {
        return _isAppConfigUpdated.asStateFlow()
    }

    /**
     * Sends the public key as a JSON-encoded ParseDSPPublicKey parameter and returns the decoded
     * ParseDSPLibrary without converting it to a domain entity.
     */
    override suspend fun getAndroidEncryptedLibrary(
        publicKey: String
    ): kotlin.Result<ParseDSPLibrary> {
        val libraryResult = parseQuery.makeAuthorizedQuery { token ->
            val response = parseQuery.queryApi.cloudCodeWithParams(
                token,
                ParseCloudFunction.GET_ENCRYPTED_LIBRARY.functionName,
                parseQuery.json.encodeToString(ParseDSPPublicKey(publicKey = publicKey))
            )
            // Cloud function replies are wrapped in ParseResult, and only its result field is
            // kept.
            parseQuery.json.decodeFromString<ParseResult<ParseDSPLibrary>>(response).result
        }
        return when(libraryResult){
            is Result.Success -> kotlin.Result.success(libraryResult.value!!)
            is Result.Error -> kotlin.Result.failure(libraryResult.error)
        }
    }

    /**
     * Takes no parameters, unlike the library fetch, and decodes the reply's result as a plain
     * Int.
     */
    override suspend fun getAndroidEncryptedLibraryVersion(): kotlin.Result<Int> {
        val versionResult = parseQuery.makeAuthorizedQuery { token ->
            val response = parseQuery.queryApi.cloudCode(
                token,
                ParseCloudFunction.GET_ENCRYPTED_LIBRARY_VERSION.functionName
            )
            parseQuery.json.decodeFromString<ParseResult<Int>>(response).result
        }
        return when(versionResult){
            is Result.Success -> kotlin.Result.success(versionResult.value!!)
            is Result.Error -> kotlin.Result.failure(versionResult.error)
        }
    }

    /**
     * Same shape as the Android version call; only the cloud function name differs.
     */
    override suspend fun getWindowsEncryptedLibraryVersion(): kotlin.Result<Int> {
        val versionResult = parseQuery.makeAuthorizedQuery { token ->
            val response = parseQuery.queryApi.cloudCode(
                token,
                ParseCloudFunction.GET_ENCRYPTED_SYSTEM_OBJECT_VERSION_WINDOWS.functionName
            )
            parseQuery.json.decodeFromString<ParseResult<Int>>(response).result
        }
        return when(versionResult){
            is Result.Success -> kotlin.Result.success(versionResult.value!!)
            is Result.Error -> kotlin.Result.failure(versionResult.error)
        }
    }

    /**
     * Decoded exactly like the Windows version, through a different cloud function.
     */
    override suspend fun getMacOSEncryptedLibraryVersion(): kotlin.Result<Int> {
        val versionResult = parseQuery.makeAuthorizedQuery { token ->
            val response = parseQuery.queryApi.cloudCode(
                token,
                ParseCloudFunction.GET_ENCRYPTED_SYSTEM_OBJECT_VERSION.functionName
            )
            parseQuery.json.decodeFromString<ParseResult<Int>>(response).result
        }
        return when(versionResult){
            is Result.Success -> kotlin.Result.success(versionResult.value!!)
            is Result.Error -> kotlin.Result.failure(versionResult.error)
        }
    }

    /**
     * The only call here that also sets isX86 on ParseDSPPublicKey, so the request carries the
     * architecture as well as the key.
     */
    override suspend fun getEncryptedSystemObject(
        publicKey: String,
        isX86: Boolean
    ): kotlin.Result<ParseSystemObject> {
        val systemObjectResult = parseQuery.makeAuthorizedQuery { token ->
            val response = parseQuery.queryApi.cloudCodeWithParams(
                token,
                ParseCloudFunction.GET_ENCRYPTED_SYSTEM_OBJECT.functionName,
                parseQuery.json.encodeToString(ParseDSPPublicKey(publicKey = publicKey, isX86 = isX86))
            )
            parseQuery.json.decodeFromString<ParseResult<ParseSystemObject>>(response).result
        }
        return when(systemObjectResult){
            is Result.Success -> kotlin.Result.success(systemObjectResult.value!!)
            is Result.Error -> kotlin.Result.failure(systemObjectResult.error)
        }
    }

    /**
     * Returns a ParseSystemObject, the same type as getEncryptedSystemObject, rather than a
     * ParseDSPLibrary, and sends only the public key.
     */
    override suspend fun getWindowsEncryptedLibrary(publicKey: String): kotlin.Result<ParseSystemObject> {
        val libraryResult = parseQuery.makeAuthorizedQuery { token ->
            val response = parseQuery.queryApi.cloudCodeWithParams(
                token,
                ParseCloudFunction.GET_ENCRYPTED_GEO_LIBRARY.functionName,
                parseQuery.json.encodeToString(ParseDSPPublicKey(publicKey = publicKey))
            )
            parseQuery.json.decodeFromString<ParseResult<ParseSystemObject>>(response).result
        }
        return when(libraryResult){
            is Result.Success -> kotlin.Result.success(libraryResult.value!!)
            is Result.Error -> kotlin.Result.failure(libraryResult.error)
        }
    }
}

package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import kotlinx.coroutines.flow.filterNotNull
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCloudFunction
import com.fentatec.neuromultiplatform.data.parse.entity.ParseResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseVersionCheckResponse
import com.fentatec.neuromultiplatform.domain.compareVersionStrings
import com.fentatec.neuromultiplatform.domain.entities.VersionCheckResult
import com.fentatec.neuromultiplatform.domain.entities.app_config.AppUpdateStatus
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CheckAppVersionUseCase : KoinComponent {
    
    private val appSettingsRepo: AppSettingsRepo = get()
    private val parseQuery: ParseQuery = get()
    
    /**
     * Check app version against server and return version check result
     * @param currentVersion The current app version
     * @return Result containing VersionCheckResult with update status
     */
    suspend fun execute(currentVersion: String): Result<VersionCheckResult> {
        // Call Parse Server cloud function
        val result = parseQuery.makeAuthorizedQuery { sessionToken ->
            val versionCheckResultString = parseQuery.queryApi.cloudCode(
                sessionToken = sessionToken,
                functionName = ParseCloudFunction.CHECK_APP_VERSION.functionName
            )
            val parseResult = parseQuery.json.decodeFromString(
                ParseResult.serializer(ParseVersionCheckResponse.serializer()),
                versionCheckResultString
            )
            // Only the payload inside the ParseResult wrapper is returned, which becomes
            // result.value below.
            parseResult.result
        }
        
        return when (result) {
            is Result.Success -> {
                val versionResponse = result.value!!
                
                // Versions are compared numerically part by part, so "1.9" is older than "1.10"
                // and a current version equal to or newer than the server's is not an update.
                val hasUpdate = compareVersionStrings(versionResponse.actualVersion, currentVersion) > 0
                
                // Update AppConfig with server response
                updateAppConfig(versionResponse, hasUpdate)
                
                Result.Success(
                    VersionCheckResult(
                        hasUpdate = hasUpdate,
                        isCritical = versionResponse.isCritical,
                        currentVersion = currentVersion,
                        latestVersion = versionResponse.actualVersion
                    )
                )
            }
            is Result.Error -> {
                // On error the stored AppConfig is not touched, so the previously saved update
                // status remains.
                Result.Error(result.error)
            }
        }
    }
    
    /**
     * Update AppConfig based on version check result
     */
    private suspend fun updateAppConfig(versionResponse: ParseVersionCheckResponse, hasUpdate: Boolean) {
        // first() reads a single snapshot. copy() below changes only appUpdateStatus and keeps
        // every other config field as read here.
        val currentSettings = appSettingsRepo.appSettings.filterNotNull().first()
        val currentConfig = currentSettings.appConfig
        
        // Determine update status based on server response
        val newUpdateStatus = when {
            versionResponse.isCritical && hasUpdate -> AppUpdateStatus.CRITICAL_UPDATE
            hasUpdate -> AppUpdateStatus.OPTIONAL_UPDATE
            else -> AppUpdateStatus.NO_UPDATE
        }
        
        // Update AppConfig with server response
        val updatedConfig = currentConfig.copy(
            updateStatus = newUpdateStatus
        )
        
        appSettingsRepo.setAppConfig(updatedConfig)
    }
}

package com.fentatec.neuromultiplatform.domain.entities.app_config

/**
 * Being a data class, equality compares every field, and adminUsernames is compared in order.
 */
data class AppConfig(
    val actualVersion: String?,
    val notificationMessage: String?,
    val latestCriticalVersion: String?,
    val isArtifaktBannerShowed: Boolean,
    val isEncounterBannerShowed: Boolean,
    val updateStatus: AppUpdateStatus?,
    val adminUsernames: List<String>
)

/** Critical when the running version is below latestCriticalVersion, optional when below actualVersion. */
fun com.fentatec.neuromultiplatform.data.parse.entity.ParseAppConfig.toEntity(currentAppVersion: String) = AppConfig(
    actualVersion, notificationMessage, latestCriticalVersion, isArtifaktBannerShowed, isEncounterBannerShowed,
    when {
        latestCriticalVersion != null &&
            com.fentatec.neuromultiplatform.domain.compareVersionStrings(currentAppVersion, latestCriticalVersion) < 0 ->
            AppUpdateStatus.CRITICAL_UPDATE
        com.fentatec.neuromultiplatform.domain.compareVersionStrings(currentAppVersion, actualVersion) < 0 ->
            AppUpdateStatus.OPTIONAL_UPDATE
        else -> AppUpdateStatus.NO_UPDATE
    },
    adminUsernames
)

/** The text getUpdateStatus reads back: the status's dbName, null when there is none. */
fun AppConfig.getUpdateStatusAsString(): String? = updateStatus?.dbName

package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.domain.entities.app_config.AppConfig
import com.fentatec.neuromultiplatform.domain.entities.app_config.AppUpdateStatus

/**
 * Missing banner flags default to false. An unrecognised update status becomes null rather than
 * failing.
 */
fun AppConfigDBTO.toEntity(): AppConfig {
    return AppConfig(
        actualVersion = actualVersion,
        notificationMessage = notificationMessage,
        latestCriticalVersion = latestCriticalVersion,
        isArtifaktBannerShowed = isArtifaktBannerShowed ?: false,
        isEncounterBannerShowed = isEncounterBannerShowed ?: false,
        updateStatus = getUpdateStatus(),
        adminUsernames = adminUsernames
    )
}

fun AppConfigDBTO.getUpdateStatus(): AppUpdateStatus? {
    // Compares the stored string with each status's dbName. Any other value, including null,
    // yields null.
    return when (updateStatus) {
        AppUpdateStatus.NO_UPDATE.dbName -> AppUpdateStatus.NO_UPDATE
        AppUpdateStatus.OPTIONAL_UPDATE.dbName -> AppUpdateStatus.OPTIONAL_UPDATE
        AppUpdateStatus.CRITICAL_UPDATE.dbName -> AppUpdateStatus.CRITICAL_UPDATE
        else -> null
    }
}

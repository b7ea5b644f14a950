/*
 * Realm-persisted app configuration: version strings, a notification message, banner flags, update
 * status and admin usernames, one object per id.
 */
package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.domain.entities.app_config.AppConfig
import com.fentatec.neuromultiplatform.domain.entities.app_config.AppUpdateStatus
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class AppConfigDBTO(): RealmObject {
    /**
     * Realm primary key, so at most one stored object exists per id value.
     */
    @PrimaryKey
    var id: String? = null
    var actualVersion: String? = null
    var notificationMessage: String? = null
    var latestCriticalVersion: String? = null
    var isArtifaktBannerShowed: Boolean? = null
    var isEncounterBannerShowed: Boolean? = null
    /**
     * Holds an AppUpdateStatus dbName as plain text; getUpdateStatus turns it back into the enum.
     */
    var updateStatus: String? = null
    /**
     * Starts as an empty list, so it is never null, unlike the other fields.
     */
    var adminUsernames: RealmList<String> = realmListOf<String>()
}

/**
 * Builds the domain AppConfig. Null banner flags become false, the version and message fields pass
 * through and may be null, and updateStatus is decoded by getUpdateStatus.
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

/**
 * Compares the stored text with the dbName of three AppUpdateStatus values. A null field or any
 * text matching none of them yields null rather than throwing.
 */
fun AppConfigDBTO.getUpdateStatus(): AppUpdateStatus? {
    return when (updateStatus) {
        AppUpdateStatus.NO_UPDATE.dbName -> AppUpdateStatus.NO_UPDATE
        AppUpdateStatus.OPTIONAL_UPDATE.dbName -> AppUpdateStatus.OPTIONAL_UPDATE
        AppUpdateStatus.CRITICAL_UPDATE.dbName -> AppUpdateStatus.CRITICAL_UPDATE
        else -> null
    }
}

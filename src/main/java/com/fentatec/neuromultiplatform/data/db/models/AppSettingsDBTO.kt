/*
 * Persists app settings in Realm as one flat record with nested TRS and app-config objects, and
 * maps it to and from the domain AppSettings entity. toEntity reads a stored record and
 * substitutes defaults wherever a nested object is absent. toDBTO builds a fresh record from an
 * entity and always fills both nested objects.
 */
package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.domain.entities.AppSettings
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.entities.app_config.AppConfig
import com.fentatec.neuromultiplatform.domain.entities.app_config.getUpdateStatusAsString
import com.fentatec.neuromultiplatform.infrastructure.analytics.generateUniqueID
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.ext.toRealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class AppSettingsDBTO : RealmObject {
    @PrimaryKey
    var id: String? = null
    var currentUserId: String? = null
    var sessionToken: String? = null
    /**
     * Evaluated whenever an instance is constructed, so toDBTO generates an ID and then replaces
     * it with the entity's deviceId, even when that is null.
     */
    var deviceId: String? = generateUniqueID()
    var calibrated: Boolean = false
    var isGuest: Boolean = true
    var isNotificationPermissionAsked: Boolean = false
    /**
     * Holds a NightMode constant name; toEntity parses it with valueOf, which throws for any
     * string that is not an exact constant name.
     */
    var nightMode: String = "SYSTEM"
    var hideOptinOnPedalScreen: Boolean = false
    var hideOptinOnProfileScreen: Boolean = false
    var showOnboarding: Boolean = true
    var showShortOnboarding: Boolean = true
    var showSoundCheckOnboarding: Boolean = true
    /**
     * Either nested object may be null in storage, and toEntity supplies fallback values for each
     * field then.
     */
    var trsSettings: TrsSettingsDBTO? = null
    var appConfig: AppConfigDBTO? = null

    companion object {}
}

internal fun AppSettingsDBTO.toEntity(): AppSettings {
    // With no stored trsSettings, the entity gets phaseInvert false, channelInvert false and
    // volume 0f. With no stored appConfig, it gets empty strings, false banners, an empty admin
    // list and a null updateStatus.
    return AppSettings(
        currentUserId = currentUserId,
        sessionToken = sessionToken,
        deviceId = deviceId,
        calibrated = calibrated,
        nightMode = AppSettings.NightMode.valueOf(nightMode),
        hideOptinOnPedalScreen = hideOptinOnPedalScreen,
        hideOptinOnProfileScreen = hideOptinOnProfileScreen,
        isGuest = isGuest,
        isNotificationPermissionAsked = isNotificationPermissionAsked,
        showOnboarding = showOnboarding,
        showShortOnboarding = showShortOnboarding,
        showSoundCheckOnboarding = showSoundCheckOnboarding,
        trsSettings = PedalTrsSettings(
            trsSettings?.phaseInvert ?: false,
            trsSettings?.channelInvert ?: false,
            trsSettings?.volume ?: 0f
        ),
        appConfig = AppConfig(
            actualVersion = appConfig?.actualVersion ?: "",
            notificationMessage = appConfig?.notificationMessage ?: "",
            latestCriticalVersion = appConfig?.latestCriticalVersion ?: "",
            isArtifaktBannerShowed = appConfig?.isArtifaktBannerShowed ?: false,
            isEncounterBannerShowed = appConfig?.isEncounterBannerShowed ?: false,
            updateStatus = appConfig?.getUpdateStatus(),
            adminUsernames = appConfig?.adminUsernames ?: realmListOf()
        )
    )
}

internal fun AppSettings.toDBTO(): AppSettingsDBTO {
    // Starts from a new object, so id keeps its null default, and deviceId is overwritten below.
    return AppSettingsDBTO().apply {
        currentUserId = this@toDBTO.currentUserId
        sessionToken = this@toDBTO.sessionToken
        calibrated = this@toDBTO.calibrated
        isGuest = this@toDBTO.isGuest
        isNotificationPermissionAsked = this@toDBTO.isNotificationPermissionAsked
        nightMode = this@toDBTO.nightMode.name
        hideOptinOnPedalScreen = this@toDBTO.hideOptinOnPedalScreen
        deviceId = this@toDBTO.deviceId
        hideOptinOnProfileScreen = this@toDBTO.hideOptinOnProfileScreen
        showOnboarding = this@toDBTO.showOnboarding
        showShortOnboarding = this@toDBTO.showShortOnboarding
        showSoundCheckOnboarding = this@toDBTO.showSoundCheckOnboarding
        // Always creating these nested objects means a record written here never falls back to the
        // null defaults in toEntity.
        trsSettings = TrsSettingsDBTO().apply {
            phaseInvert = this@toDBTO.trsSettings.phaseInvert
            channelInvert = this@toDBTO.trsSettings.channelInvert
            volume = this@toDBTO.trsSettings.volume
        }
        appConfig = AppConfigDBTO().apply {
            actualVersion = this@toDBTO.appConfig.actualVersion
            latestCriticalVersion = this@toDBTO.appConfig.latestCriticalVersion
            notificationMessage = this@toDBTO.appConfig.notificationMessage
            isArtifaktBannerShowed = this@toDBTO.appConfig.isArtifaktBannerShowed
            isEncounterBannerShowed = this@toDBTO.appConfig.isEncounterBannerShowed
            // Stored as text; toEntity turns it back through AppConfigDBTO.getUpdateStatus.
            updateStatus = this@toDBTO.appConfig.getUpdateStatusAsString()
            // Realm fields need a RealmList, so the entity's list is converted here.
            adminUsernames = this@toDBTO.appConfig.adminUsernames.toRealmList()
        }
    }
}

/*
 * Bundles per-user and per-device settings into one data class, whose constructor defaults give a
 * starting state, and derives opt-in link visibility from the guest flag. The val fields, such as
 * the ids, token and night mode, change only through copy(). The var fields can be set in place on
 * an existing instance.
 */
package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.domain.entities.app_config.AppConfig
import io.realm.kotlin.ext.realmListOf

data class AppSettings(
    val currentUserId: String? = null,
    val sessionToken: String? = null,
    val deviceId: String? = null,
    // is calibration completed
    val calibrated: Boolean = false,
    val nightMode: NightMode = NightMode.SYSTEM,
    var hideOptinOnPedalScreen: Boolean = false,
    var hideOptinOnProfileScreen: Boolean = false,
    var isGuest: Boolean = true,
    var isNotificationPermissionAsked: Boolean = true,
    var showOnboarding: Boolean = true,
    var showShortOnboarding: Boolean = true,
    var showSoundCheckOnboarding: Boolean = true,

    var trsSettings: PedalTrsSettings = PedalTrsSettings(
        phaseInvert = false,
        channelInvert = false,
        volume = 0.0f
    ) ,

    var appConfig: AppConfig = AppConfig(
        actualVersion = null,
        notificationMessage = null,
        latestCriticalVersion = null,
        isArtifaktBannerShowed = false,
        isEncounterBannerShowed = false,
        updateStatus = null,
        adminUsernames = realmListOf(),
    ),
)  {
    /**
     * Guests always get true. Otherwise the stored hideOptinOnPedalScreen value is returned as is,
     * so a signed-in user with it set to false gets false.
     */
    val optinVisibilityOnPedalScreen: Boolean
        get() = if (isGuest) {
            // for guest users's opt in link should be visible
            true
        } else {
            hideOptinOnPedalScreen
        }

    /**
     * Same rule as the pedal screen, using hideOptinOnProfileScreen.
     */
    val optinVisibilityOnProfileScreen: Boolean
        get() = if (isGuest) {
            // for guest users's opt in link should be visible
            true
        } else {
            hideOptinOnProfileScreen
        }

    enum class NightMode {
        SYSTEM,
        ALWAYS_ON,
        ALWAYS_OFF
    }
}

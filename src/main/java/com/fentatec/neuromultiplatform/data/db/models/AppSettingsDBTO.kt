package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.infrastructure.analytics.generateUniqueID
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class AppSettingsDBTO : RealmObject {
    @PrimaryKey
    var id: String? = null
    var currentUserId: String? = null
    var sessionToken: String? = null
    /**
     * Each newly constructed instance generates a fresh ID, so a device ID persists only when this
     * object is read back rather than rebuilt.
     */
    var deviceId: String? = generateUniqueID()
    var calibrated: Boolean = false
    var isGuest: Boolean = true
    var isNotificationPermissionAsked: Boolean = false
    var nightMode: String = "SYSTEM"
    var hideOptinOnPedalScreen: Boolean = false
    var hideOptinOnProfileScreen: Boolean = false
    var showOnboarding: Boolean = true
    var showShortOnboarding: Boolean = true
    var showSoundCheckOnboarding: Boolean = true
    var trsSettings: TrsSettingsDBTO? = null
    var appConfig: AppConfigDBTO? = null

    /**
     * The empty companion lets extension functions be declared on AppSettingsDBTO itself.
     */
    companion object {}
}

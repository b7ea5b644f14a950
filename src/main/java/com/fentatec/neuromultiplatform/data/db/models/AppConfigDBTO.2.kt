/*
 * Realm-persisted app configuration: version strings, a notification message, banner flags, update
 * status and admin usernames, one object per id.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class AppConfigDBTO(): RealmObject {
    @PrimaryKey
    var id: String? = null
    var actualVersion: String? = null
    var notificationMessage: String? = null
    var latestCriticalVersion: String? = null
    var isArtifaktBannerShowed: Boolean? = null
    var isEncounterBannerShowed: Boolean? = null
    var updateStatus: String? = null
    /**
     * Starts as an empty list, so it is never null, unlike the other fields.
     */
    var adminUsernames: RealmList<String> = realmListOf<String>()
}

/*
 * Realm object for a user's profile details, stored through UserProfileDBTO.userInfo;
 * UserProfileDBTO.toEntity throws NullPointerException when its id is null and never reads
 * avatarUrls, so loaded avatars come back empty.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class UserInfoDBTO : RealmObject {
    @PrimaryKey
    var id: String? = null
    var avatarUrls: RealmList<UserAvatarDBTO> = realmListOf()
    var fullDescription: String? = null
    var websiteUrl: String? = null
    var youtubeUrl: String? = null
    var instagramUrl: String? = null
    var facebookUrl: String? = null
    var twitterUrl: String? = null
    var soundCloudUrl: String? = null
    var tikTokUrl: String? = null
    var optin: Boolean = false
    var extendedPrecision: Boolean = false
}

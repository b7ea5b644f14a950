package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

//USER PROFILE REALM=========================================
class UserProfileDBTO():RealmObject {

    //User Profile

    @PrimaryKey
    var id:String = ""
    var firstName:String? = null
    var lastName:String? = null
    var userName:String = ""
    var email:String = ""
    var avatar:String? = null
    var role:String? = null
    /**
     * Realm requires links to other objects to be nullable, so a profile can be stored without
     * user info.
     */
    var userInfo: UserInfoDBTO? = null
    var analyticsOverview: AnalyticsOverviewDBTO? = null
    var userRating: Int = 0
    /**
     * Realm lists cannot be null, so a new profile starts with an empty list.
     */
    var followingUserId: RealmList<String> = realmListOf()
    var likedPresets: RealmList<String> = realmListOf()
    var verified: Boolean = false
    var presetsFolderTimestamp: Long = 0
    var presetTimestamp: Long = 0
    var pedalTimestamp: Long = 0
    var isAdmin:Boolean = false

}

/*
 * Stores a user's community profile in a Realm database and converts it to and from the domain
 * User entity. UserProfileDBTO holds flat fields, two nested objects (UserInfoDBTO and
 * AnalyticsOverviewDBTO) and Realm lists of string ids. toEntity reads a stored object into an
 * immutable User, and User.toDBTO builds a new object ready to be written. Any field added to one
 * converter must also be added to the other, or it is lost on a round trip.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey
import com.fentatec.neuromultiplatform.domain.entities.community.AnalyticsOverview
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import io.realm.kotlin.ext.toRealmList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

//USER PROFILE REALM=========================================
class UserProfileDBTO():RealmObject {

    //User Profile

    @PrimaryKey
    var id:String = ""
    /**
     * Every field has a default so that Realm can create the object through the empty constructor;
     * only the names, avatar, role and the two nested objects may be null.
     */
    var firstName:String? = null
    var lastName:String? = null
    var userName:String = ""
    var email:String = ""
    var avatar:String? = null
    var role:String? = null
    /**
     * toDBTO always fills both nested objects. On reading, a null userInfo throws, while a null
     * analyticsOverview is tolerated.
     */
    var userInfo: UserInfoDBTO? = null
    var analyticsOverview: AnalyticsOverviewDBTO? = null
    var userRating: Int = 0
    /**
     * Holds the ids of followed users and maps to User.following. toEntity copies it with
     * toImmutableList, so the returned User does not track later changes to the Realm list.
     */
    var followingUserId: RealmList<String> = realmListOf()
    var likedPresets: RealmList<String> = realmListOf()
    var verified: Boolean = false
    /**
     * These three timestamps default to 0 and are copied unchanged in both directions. The code
     * gives them no unit.
     */
    var presetsFolderTimestamp: Long = 0
    var presetTimestamp: Long = 0
    var pedalTimestamp: Long = 0
    var isAdmin:Boolean = false

}

/**
 * Throws NullPointerException when userInfo is missing. A missing analyticsOverview instead yields
 * all-zero counts, and missing optin or extendedPrecision read as false. avatarsUrls and
 * followers are never stored, so they always come back empty.
 */
fun UserProfileDBTO.toEntity(): User {
    val userProfileDBTO = this
    return User(
        id = userProfileDBTO.id,
        userName = userProfileDBTO.userName,
        avatar = CommunityImage.UrlAvatar(userProfileDBTO.avatar),
        role = userProfileDBTO.role,
        info = UserInfo(
            id = userProfileDBTO.userInfo?.id ?: throw NullPointerException("UserInfoId is null"),
            avatarsUrls = persistentListOf(),
            fullDescription = userProfileDBTO.userInfo?.fullDescription,
            websiteUrl = userProfileDBTO.userInfo?.websiteUrl,
            youtubeUrl = userProfileDBTO.userInfo?.youtubeUrl,
            instagramUrl = userProfileDBTO.userInfo?.instagramUrl,
            facebookUrl = userProfileDBTO.userInfo?.facebookUrl,
            twitterUrl = userProfileDBTO.userInfo?.twitterUrl,
            soundCloudUrl = userProfileDBTO.userInfo?.soundCloudUrl,
            tikTokUrl = userProfileDBTO.userInfo?.tikTokUrl,
            optin =userProfileDBTO.userInfo?.optin ?: false,
            extendedPrecision = userProfileDBTO.userInfo?.extendedPrecision ?: false
        ),
        analyticsOverview =  AnalyticsOverview(
            followerCount = userProfileDBTO.analyticsOverview?.followerCount ?: 0,
            commentCount = userProfileDBTO.analyticsOverview?.commentCount ?: 0,
            downloadCount = userProfileDBTO.analyticsOverview?.downloadCount ?: 0,
            likeCount = userProfileDBTO.analyticsOverview?.likeCount ?: 0
        ),
        userRating = userProfileDBTO.userRating,
        followers = persistentListOf(),
        following = userProfileDBTO.followingUserId.toImmutableList(),
        likedPresets = userProfileDBTO.likedPresets.toImmutableList(),
        verified = userProfileDBTO.verified,
        presetsFolderTimestamp = userProfileDBTO.presetsFolderTimestamp,
        presetTimestamp = userProfileDBTO.presetTimestamp,
        pedalTimestamp = userProfileDBTO.pedalTimestamp,
        firstName = userProfileDBTO.firstName,
        lastName = userProfileDBTO.lastName,
        email = userProfileDBTO.email,
        isAdmin = userProfileDBTO.isAdmin
    )
}

/**
 * Mirror of toEntity, except that avatarsUrls and followers are not written, so a round
 * trip through the database empties them.
 */
fun User.toDBTO(): UserProfileDBTO {
    val userProfile = this
    // Builds a fresh object with also rather than updating a stored one, so whatever persists it
    // decides how an existing primary key id is handled.
    return UserProfileDBTO().also { userProfileDBTO ->
        userProfileDBTO.id = userProfile.id
        userProfileDBTO.userName = userProfile.userName
        // Only URL avatars can be stored. A ByteAvatar throws IllegalArgumentException, so it must
        // be replaced by a UrlAvatar before this is called.
        userProfileDBTO.avatar = when (val avatar = userProfile.avatar) {
            is CommunityImage.ByteAvatar -> throw IllegalArgumentException("Url expected")
            is CommunityImage.UrlAvatar -> avatar.url
        }
        userProfileDBTO.role = userProfile.role
        // info is not null on the entity, so objects built here always carry a userInfo and
        // toEntity's null check cannot fire for them.
        userProfileDBTO.userInfo = userProfile.info.toDBTO()
        userProfileDBTO.userRating = userProfile.userRating
        // toRealmList copies the immutable lists into new Realm lists; likedPresets is handled the
        // same way further down.
        userProfileDBTO.followingUserId = userProfile.following.toRealmList()
        userProfileDBTO.verified = userProfile.verified
        userProfileDBTO.firstName = userProfile.firstName
        userProfileDBTO.lastName = userProfile.lastName
        userProfileDBTO.email = userProfile.email
        userProfileDBTO.presetsFolderTimestamp = userProfile.presetsFolderTimestamp
        userProfileDBTO.presetTimestamp = userProfile.presetTimestamp
        userProfileDBTO.likedPresets = userProfile.likedPresets.toRealmList()
        userProfileDBTO.pedalTimestamp = userProfile.pedalTimestamp
        // A new overview object is built on every call and the four counts are copied one by one.
        // A likeCount of 5 is stored as 5 and read back as 5; only a missing overview reads back
        // as 0.
        userProfileDBTO.analyticsOverview = AnalyticsOverviewDBTO().also { analyticsOverviewDBTO ->
            analyticsOverviewDBTO.likeCount = userProfile.analyticsOverview.likeCount
            analyticsOverviewDBTO.commentCount = userProfile.analyticsOverview.commentCount
            analyticsOverviewDBTO.downloadCount = userProfile.analyticsOverview.downloadCount
            analyticsOverviewDBTO.followerCount = userProfile.analyticsOverview.followerCount
        }
        userProfileDBTO.isAdmin = userProfile.isAdmin
    }
}

package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.domain.entities.community.AnalyticsOverview
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import io.realm.kotlin.ext.toRealmList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/**
 * Throws NullPointerException when userInfo is missing. A missing analyticsOverview instead yields
 * all-zero counts, and missing optin or extendedPrecision read as false. aboutUserWork and
 * favouritePatches are never stored, so they always come back empty.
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
            aboutUserWork = persistentListOf(),
            description = userProfileDBTO.userInfo?.fullDescription,
            website = userProfileDBTO.userInfo?.websiteUrl,
            youtube = userProfileDBTO.userInfo?.youtubeUrl,
            instagram = userProfileDBTO.userInfo?.instagramUrl,
            facebook = userProfileDBTO.userInfo?.facebookUrl,
            twitter = userProfileDBTO.userInfo?.twitterUrl,
            soundCloud = userProfileDBTO.userInfo?.soundCloudUrl,
            tikTok = userProfileDBTO.userInfo?.tikTokUrl,
            optIn =userProfileDBTO.userInfo?.optin ?: false,
            extendedPrecision = userProfileDBTO.userInfo?.extendedPrecision ?: false
        ),
        analyticsOverview =  AnalyticsOverview(
            followersCount = userProfileDBTO.analyticsOverview?.followerCount ?: 0,
            commentsCount = userProfileDBTO.analyticsOverview?.commentCount ?: 0,
            downloadCount = userProfileDBTO.analyticsOverview?.downloadCount ?: 0,
            likeCount = userProfileDBTO.analyticsOverview?.likeCount ?: 0
        ),
        userRating = userProfileDBTO.userRating,
        favouritePatches = persistentListOf(),
        following = userProfileDBTO.followingUserId.toImmutableList(),
        likedPresets = userProfileDBTO.likedPresets.toImmutableList(),
        verified = userProfileDBTO.verified,
        lastSyncPresetsFolderTime = userProfileDBTO.presetsFolderTimestamp,
        lastSyncPresetTime = userProfileDBTO.presetTimestamp,
        lastSyncPedalPresetTime = userProfileDBTO.pedalTimestamp,
        firstName = userProfileDBTO.firstName,
        lastName = userProfileDBTO.lastName,
        email = userProfileDBTO.email,
        isAdmin = userProfileDBTO.isAdmin
    )
}

/**
 * Mirror of toEntity, except that aboutUserWork and favouritePatches are not written, so a round
 * trip through the database empties them.
 */
fun User.toDBTO(): UserProfileDBTO {
    val userProfile = this
    return UserProfileDBTO().also { userProfileDBTO ->
        userProfileDBTO.id = userProfile.id
        userProfileDBTO.userName = userProfile.userName
        // Only URL avatars can be stored. A ByteAvatar throws IllegalArgumentException before any
        // later field is assigned.
        userProfileDBTO.avatar = when (val avatar = userProfile.avatar) {
            is CommunityImage.ByteAvatar -> throw IllegalArgumentException("Url expected")
            is CommunityImage.UrlAvatar -> avatar.url
        }
        userProfileDBTO.role = userProfile.role
        // userInfo is always set here, which toEntity depends on to avoid its
        // NullPointerException.
        userProfileDBTO.userInfo = userProfile.info.toDBTO()
        userProfileDBTO.userRating = userProfile.userRating
        // following is stored as followingUserId, and toEntity reads it back in the same order.
        userProfileDBTO.followingUserId = userProfile.following.toRealmList()
        userProfileDBTO.verified = userProfile.verified
        userProfileDBTO.firstName = userProfile.firstName
        userProfileDBTO.lastName = userProfile.lastName
        userProfileDBTO.email = userProfile.email
        userProfileDBTO.presetsFolderTimestamp = userProfile.lastSyncPresetsFolderTime
        userProfileDBTO.presetTimestamp = userProfile.lastSyncPresetTime
        userProfileDBTO.likedPresets = userProfile.likedPresets.toRealmList()
        userProfileDBTO.pedalTimestamp = userProfile.lastSyncPedalPresetTime
        // A new AnalyticsOverviewDBTO is built on every call, so all four counts come from the
        // entity each time.
        userProfileDBTO.analyticsOverview = AnalyticsOverviewDBTO().also { analyticsOverviewDBTO ->
            analyticsOverviewDBTO.likeCount = userProfile.analyticsOverview.likeCount
            analyticsOverviewDBTO.commentCount = userProfile.analyticsOverview.commentsCount
            analyticsOverviewDBTO.downloadCount = userProfile.analyticsOverview.downloadCount
            analyticsOverviewDBTO.followerCount = userProfile.analyticsOverview.followersCount
        }
        userProfileDBTO.isAdmin = userProfile.isAdmin
    }
}

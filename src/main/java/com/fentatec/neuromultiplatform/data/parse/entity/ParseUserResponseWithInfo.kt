/*
 * Turns a deserialized server user record, which holds account fields plus a nested info object,
 * into the domain User entity. kotlinx.serialization decodes the response into
 * ParseUserResponseWithInfo, and toEntity then copies its fields into User, UserInfo and
 * AnalyticsOverview.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable
import com.fentatec.neuromultiplatform.domain.entities.community.AnalyticsOverview
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/**
 * Most profile data comes from userInfoObject: email is read from there, role from its description
 * and verified from its artist flag. The top-level email and sessionToken are not used here. A
 * null photo still produces a UrlAvatar, holding a null url. commentCount, the unnamed count and
 * the trailing boolean are fixed at 0 and false, and the two unnamed lists start empty.
 */
fun ParseUserResponseWithInfo.toEntity() = User(
    id = this.objectId,
    firstName = this.userInfoObject.firstName,
    lastName = this.userInfoObject.lastName,
    userName = this.username,
    email = this.userInfoObject.email,
    avatar = CommunityImage.UrlAvatar(this.userInfoObject.photo?.url),
    role = this.userInfoObject.description,
    info = UserInfo(
        id = this.userInfoObject.objectId,
        persistentListOf(),
        fullDescription = this.userInfoObject.aboutMe,
        websiteUrl = this.userInfoObject.socialLinks.website,
        youtubeUrl = this.userInfoObject.socialLinks.youtube,
        instagramUrl = this.userInfoObject.socialLinks.instagram,
        facebookUrl = this.userInfoObject.socialLinks.facebook,
        twitterUrl = this.userInfoObject.socialLinks.twitter,
        soundCloudUrl = this.userInfoObject.socialLinks.soundcloud,
        tikTokUrl = this.userInfoObject.socialLinks.tiktok,
        optin = this.userInfoObject.optin,
        extendedPrecision = this.userInfoObject.extendedPrecision
    ),
    analyticsOverview = AnalyticsOverview(
        followerCount = userInfoObject.followersCount,
        commentCount = 0,
        likeCount = userInfoObject.likeCount,
        downloadCount = userInfoObject.downloadCount
    ),
    0,
    persistentListOf(),
    following = this.userInfoObject.followingUsers.toImmutableList(),
    likedPresets = userInfoObject.liked_presets.toImmutableList(),
    verified = this.userInfoObject.artist,
    presetsFolderTimestamp = this.presetsFolderTimestamp,
    presetTimestamp = this.presetTimestamp,
    pedalTimestamp = this.pedalTimestamp,
    false
)

/**
 * The defaults let the decoder accept responses that omit email, sessionToken or the timestamps.
 * Missing timestamps become 0. objectId, username and userInfoObject have no default, so a
 * response without them fails to decode.
 */
@Serializable
data class ParseUserResponseWithInfo(
    val objectId: String,
    val username: String,
    val email: String = "",
    val sessionToken: String = "",
    val userInfoObject: ParseUserInfoObjectResponse,
    val presetsFolderTimestamp: Long = 0,
    val presetTimestamp: Long = 0,
    val pedalTimestamp: Long = 0,
)

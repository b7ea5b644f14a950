package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.CommunityImageDto
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.UserDto
import com.fentatec.neuromultiplatform.domain.entities.community.AnalyticsOverview
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/**
 * Builds the domain User from the account record plus its separately loaded info object and
 * avatar. The follower list always starts empty; only the follower count is filled,
 * from userInfo. Email comes from userInfo, while the three timestamps come from the account
 * record. Plural and singular names swap here (presetTimestamp feeds presetsTimestamp).
 */
fun ParseUserResponse.toEntity(
    userInfo: ParseUserInfoObjectResponse,
    avatar: CommunityImage
) = User(
    id = objectId,
    userName = username,
    role = userInfo.description,
    info = UserInfo(
        id = userInfo.objectId,
        avatarsUrls = persistentListOf(),
        fullDescription = userInfo.aboutMe,
        websiteUrl = userInfo.socialLinks.website,
        youtubeUrl = userInfo.socialLinks.youtube,
        instagramUrl = userInfo.socialLinks.instagram,
        twitterUrl = userInfo.socialLinks.twitter,
        facebookUrl = userInfo.socialLinks.facebook,
        soundCloudUrl = userInfo.socialLinks.soundcloud,
        tikTokUrl = userInfo.socialLinks.tiktok,
        optin = userInfo.optin,
        extendedPrecision = userInfo.extendedPrecision
    ),
    analyticsOverview = AnalyticsOverview(
        followerCount = userInfo.followersCount,
        commentCount = userInfo.commentCount,
        downloadCount = userInfo.downloadCount,
        likeCount = userInfo.likeCount
    ),
    userRating = 0,
    followers = persistentListOf(),
    following = userInfo.followingUsers.toImmutableList(),
    likedPresets = userInfo.liked_presets.toImmutableList(),
    verified = userInfo.artist,
    firstName = userInfo.firstName,
    lastName = userInfo.lastName,
    email = userInfo.email,
    avatar = avatar,
    presetsFolderTimestamp = presetsFolderTimestamp,
    pedalTimestamp = pedalTimestamp,
    presetTimestamp = presetTimestamp
)


/**
 * Storage counterpart of toEntity, with the same field sources and empty liked packs. Info and
 * analytics are built by userInfo's own converters, so edits must be mirrored in both mappers.
 */
fun ParseUserResponse.toDtoEntity(userInfo: ParseUserInfoObjectResponse, avatar: CommunityImageDto) = UserDto(
    id = objectId,
    userName = username,
    role = userInfo.description,
    info = userInfo.toDtoEntity(),
    analyticsOverview = userInfo.getAnalyticsOverviewDto(),
    userRating = 0,
    followers = persistentListOf(),
    following = userInfo.followingUsers.toImmutableList(),
    likedPresets = userInfo.liked_presets.toImmutableList(),
    verified = userInfo.artist,
    firstName = userInfo.firstName,
    lastName = userInfo.lastName,
    email = userInfo.email,
    avatar = avatar,
    presetsFolderTimestamp = presetsFolderTimestamp,
    pedalTimestamp = pedalTimestamp,
    presetTimestamp = presetTimestamp
)

/** Full user response from Parse. */
@Serializable
data class ParseUserResponse(
    val objectId: String,
    val username: String,
    val email: String = "",
    val sessionToken: String = "",
    val userInfoObject: UserInfoObjectRef,
    val presetsFolderTimestamp: Long = 0,
    val presetTimestamp: Long = 0,
    val pedalTimestamp: Long = 0,
)

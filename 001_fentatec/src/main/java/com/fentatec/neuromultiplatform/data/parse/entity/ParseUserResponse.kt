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
 * avatar. Follower and liked-pack lists always start empty; only the follower count is filled,
 * from userInfo. Email comes from userInfo, while the three timestamps come from the account
 * record. Plural and singular names swap here (presetTimestamp feeds presetsTimestamp).
 */
fun ParseUserResponse.toEntity(
    userInfo: ParseUserInfoObjectResponse,
    avatar: CommunityImage
) = User(
    id = objectId,
    username = username,
    description = userInfo.description,
    userInfo = UserInfo(
        id = userInfo.objectId,
        folowers = persistentListOf(),
        aboutMe = userInfo.aboutMe,
        website = userInfo.socialLinks.website,
        youtube = userInfo.socialLinks.youtube,
        insta = userInfo.socialLinks.instagram,
        twitter = userInfo.socialLinks.twitter,
        facebook = userInfo.socialLinks.facebook,
        soundCloud = userInfo.socialLinks.soundcloud,
        tikTok = userInfo.socialLinks.tiktok,
        optin = userInfo.optin,
        extendedPrecision = userInfo.extendedPrecision
    ),
    analyticsOverview = AnalyticsOverview(
        folowers = userInfo.followersCount,
        reviewsCount = userInfo.commentCount,
        downloadsCount = userInfo.downloadCount,
        likesCount = userInfo.likeCount
    ),
    liked_packs = persistentListOf(),
    folowing = userInfo.followingUsers.toImmutableList(),
    liked_presets = userInfo.liked_presets.toImmutableList(),
    is_artist = userInfo.artist,
    firstName = userInfo.firstName,
    lastName = userInfo.lastName,
    email = userInfo.email,
    avatar = avatar,
    presetFolderTimestamp = presetsFolderTimestamp,
    pedalTimestamp = pedalTimestamp,
    presetsTimestamp = presetTimestamp
)


/**
 * Storage counterpart of toEntity, with the same field sources and empty liked packs. Info and
 * analytics are built by userInfo's own converters, so edits must be mirrored in both mappers.
 */
fun ParseUserResponse.toDtoEntity(userInfo: ParseUserInfoObjectResponse, avatar: CommunityImageDto) = UserDto(
    id = objectId,
    username = username,
    description = userInfo.description,
    userInfo = userInfo.toDtoEntity(),
    analyticsOverview = userInfo.getAnalyticsOverviewDto(),
    liked_packs = persistentListOf(),
    folowing = userInfo.followingUsers.toImmutableList(),
    liked_presets = userInfo.liked_presets.toImmutableList(),
    is_artist = userInfo.artist,
    firstName = userInfo.firstName,
    lastName = userInfo.lastName,
    email = userInfo.email,
    avatar = avatar,
    presetFolderTimestamp = presetsFolderTimestamp,
    pedalTimestamp = pedalTimestamp,
    presetsTimestamp = presetTimestamp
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

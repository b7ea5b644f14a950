package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable
import com.fentatec.neuromultiplatform.domain.entities.community.AnalyticsOverview
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/**
 * Builds the domain User from the top-level record and its nested userInfoObject, which supplies
 * the names, contact details, socials and counts. The upload count, the unnamed positional
 * arguments and the info list are fixed to zero, empty or false here and are not read from the
 * response. A missing photo still yields a UrlAvatar, holding a null URL.
 */
fun ParseUserResponseWithInfo.toEntity() = User(
    objectId = this.objectId,
    firstname = this.userInfoObject.firstName,
    lastname = this.userInfoObject.lastName,
    username = this.username,
    email = this.userInfoObject.email,
    avatar = CommunityImage.UrlAvatar(this.userInfoObject.photo?.url),
    description = this.userInfoObject.description,
    info = UserInfo(
        objectId = this.userInfoObject.objectId,
        persistentListOf(),
        aboutMe = this.userInfoObject.aboutMe,
        socialWebsite = this.userInfoObject.socialLinks.website,
        socialYoutube = this.userInfoObject.socialLinks.youtube,
        socialInstagram = this.userInfoObject.socialLinks.instagram,
        socialFacebook = this.userInfoObject.socialLinks.facebook,
        socialTwitter = this.userInfoObject.socialLinks.twitter,
        socialSoundcloud = this.userInfoObject.socialLinks.soundcloud,
        socialTiktok = this.userInfoObject.socialLinks.tiktok,
        optin = this.userInfoObject.optin,
        extendedPrecision = this.userInfoObject.extendedPrecision
    ),
    analytics = AnalyticsOverview(
        followers = userInfoObject.followersCount,
        uploads = 0,
        likes = userInfoObject.likeCount,
        downloads = userInfoObject.downloadCount
    ),
    0,
    persistentListOf(),
    followingUsers = this.userInfoObject.followingUsers.toImmutableList(),
    presetLikes = userInfoObject.liked_presets.toImmutableList(),
    artist = this.userInfoObject.artist,
    presetsFolderTimestamp = this.presetsFolderTimestamp,
    presetTimestamp = this.presetTimestamp,
    pedalTimestamp = this.pedalTimestamp,
    false
)

/**
 * Missing fields with defaults decode as empty or 0; a missing userInfoObject fails decoding.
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

package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.AnalyticsOverviewDto
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.UserInfoDto
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import kotlinx.collections.immutable.persistentListOf
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Followers always start empty, and lastFeedbackDate and the rating flags are not carried into
 * UserInfo.
 */
fun ParseUserInfoObjectResponse.toEntity() = UserInfo(
    userId = objectId,
    followers = persistentListOf(),
    description = description,
    artistLink = artistLink,
    youtubeLink = socialLinks.youtube,
    instagramLink = socialLinks.instagram,
    facebookLink = socialLinks.facebook,
    twitterLink = socialLinks.twitter,
    soundcloudLink = socialLinks.soundcloud,
    tiktokLink = socialLinks.tiktok,
    optin = optin,
    extendedPrecision = extendedPrecision
)

/**
 * A null lastFeedbackDate stays null instead of being parsed.
 */
fun ParseUserInfoObjectResponse.toDtoEntity() = UserInfoDto(
    userId = objectId,
    followers = persistentListOf(),
    description = description,
    artistLink = artistLink,
    youtubeLink = socialLinks.youtube,
    instagramLink = socialLinks.instagram,
    facebookLink = socialLinks.facebook,
    twitterLink = socialLinks.twitter,
    soundcloudLink = socialLinks.soundcloud,
    tiktokLink = socialLinks.tiktok,
    optin = optin,
    lastFeedbackDate = lastFeedbackDate?.toLocalDateTime(),
    ratedAndroid = ratedAndroid,
    ratedIOS = ratedIOS,
    extendedPrecision = extendedPrecision
)

// Falls back to parsing as an instant in UTC when the value is not a plain local date-time.
private fun ParseDate.toLocalDateTime(): LocalDateTime =
    try {
        LocalDateTime.parse(iso)
    } catch (e: IllegalArgumentException) {
        // A value with an offset or a trailing Z takes this path. If Instant.parse also fails, its
        // exception propagates to the caller.
        Instant.parse(iso).toLocalDateTime(TimeZone.UTC)
    }

/**
 * likeCount is exposed under the name reactionCount.
 */
fun ParseUserInfoObjectResponse.getAnalyticsOverviewDto(): AnalyticsOverviewDto {
    return AnalyticsOverviewDto(
        followersCount = followersCount,
        commentCount = commentCount,
        downloadCount = downloadCount,
        reactionCount = likeCount
    )
}

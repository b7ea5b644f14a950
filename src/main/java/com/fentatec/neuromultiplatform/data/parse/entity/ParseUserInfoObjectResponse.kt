/*
 * Holds a user info object as decoded from Parse, with a default for every field so absent keys
 * decode to empty strings, zeros, empty lists or null. Three mappers build other shapes from it: a
 * domain UserInfo, a storage UserInfoDto that also carries rating and feedback-date fields, and an
 * analytics overview of the counts. The feedback date goes through a private parser that accepts
 * both local and instant ISO strings.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.AnalyticsOverviewDto
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity.UserInfoDto
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import kotlinx.collections.immutable.persistentListOf
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Only artist is marked EncodeDefault, so kotlinx.serialization writes it even when false, while
 * the other defaulted fields may be left out depending on the Json settings.
 */
@Serializable
data class ParseUserInfoObjectResponse(
    val objectId: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val socialLinks: ParseSocialLinks = ParseSocialLinks(),
    @EncodeDefault
    val artist: Boolean = false,
    val followingUsers: List<String> = listOf(),
    val description: String = "",
    val photo: ParseFileRef? = null,
    val artistLink: String = "",
    val bandName: String = "",
    val likeCount: Int = 0,
    val commentCount: Int = 0,
    val musicGenres: String = "",
    val aboutMe: String = "",
    val myGear: String = "",
    val publishCount: Int = 0,
    val downloadCount: Int = 0,
    val email: String = "",
    val username: String = "",
    val notificationToken: List<String> = listOf(),
    val followersCount: Int = 0,
    val liked_presets: List<String> = emptyList(),
    val addedPresets: List<String> = emptyList(),
    val viewed_stories: List<String> = emptyList(),
    val optin: Boolean = false,
    val lastFeedbackDate: ParseDate? = null,
    val ratedAndroid: String? = null,
    val ratedIOS: String? = null,
    val extendedPrecision: Boolean = false
)

/**
 * The description comes from description and the website from artistLink, the avatar list starts
 * empty, and photo is not mapped.
 */
fun ParseUserInfoObjectResponse.toEntity() = UserInfo(
    id = objectId,
    avatarsUrls = persistentListOf(),
    fullDescription = description,
    websiteUrl = artistLink,
    youtubeUrl = socialLinks.youtube,
    instagramUrl = socialLinks.instagram,
    facebookUrl = socialLinks.facebook,
    twitterUrl = socialLinks.twitter,
    soundCloudUrl = socialLinks.soundcloud,
    tikTokUrl = socialLinks.tiktok,
    optin = optin,
    extendedPrecision = extendedPrecision
)

/**
 * Unlike toEntity, this takes the description from aboutMe and the website from
 * socialLinks.website.
 */
fun ParseUserInfoObjectResponse.toDtoEntity() = UserInfoDto(
    id = objectId,
    avatarsUrls = persistentListOf(),
    fullDescription = aboutMe,
    websiteUrl = socialLinks.website,
    youtubeUrl = socialLinks.youtube,
    instagramUrl = socialLinks.instagram,
    facebookUrl = socialLinks.facebook,
    twitterUrl = socialLinks.twitter,
    soundCloudUrl = socialLinks.soundcloud,
    tikTokUrl = socialLinks.tiktok,
    optin = optin,
    lastFeedbackDate = lastFeedbackDate?.toLocalDateTime(),
    ratedAndroid = ratedAndroid,
    ratedIOS = ratedIOS,
    extendedPrecision = extendedPrecision
)

// Falls back to parsing as an instant in UTC when the value is not a plain local date-time.
private fun ParseDate.toLocalDateTime(): LocalDateTime =
    try {
        // A string with a zone suffix such as Z is rejected here, which sends it to the fallback.
        LocalDateTime.parse(iso)
    } catch (e: IllegalArgumentException) {
        // A string that fits neither form makes Instant.parse throw, and that exception leaves
        // toDtoEntity uncaught.
        Instant.parse(iso).toLocalDateTime(TimeZone.UTC)
    }

/**
 * The counts of the info object, under the overview's names.
 */
fun ParseUserInfoObjectResponse.getAnalyticsOverviewDto(): AnalyticsOverviewDto {
    return AnalyticsOverviewDto(
        followerCount = followersCount,
        commentCount = commentCount,
        downloadCount = downloadCount,
        likeCount = likeCount
    )
}

package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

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

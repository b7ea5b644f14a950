/*
 * Holds one user's profile as read from remote storage. It carries an id, avatar images, an
 * optional description and links, an opt-in flag, a feedback date, rating fields and an
 * extended-precision flag that may be absent.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity

import kotlinx.collections.immutable.ImmutableList
import kotlinx.datetime.LocalDateTime

/**
 * A null extendedPrecision means the value is absent, and toUserInfo turns it into false.
 */
data class UserInfoDto(
    val id: String,
    val avatarsUrls: ImmutableList<CommunityImageDto>,
    val fullDescription: String?,
    val websiteUrl: String?,
    val youtubeUrl: String?,
    val instagramUrl: String?,
    val facebookUrl: String?,
    val twitterUrl: String?,
    val soundCloudUrl: String?,
    val tikTokUrl: String?,
    val optin: Boolean,
    val lastFeedbackDate: LocalDateTime?,
    val ratedAndroid: String?,
    val ratedIOS: String?,
    val extendedPrecision: Boolean?,
)

/*
 * Maps the remote profile DTO to the domain UserInfo. JvmName gives Java callers the class name
 * UserInfoDtoKt for these top-level functions.
 */
@file:JvmName("UserInfoDtoKt")

package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity

import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import kotlinx.collections.immutable.toImmutableList

/**
 * lastFeedbackDate, ratedAndroid and ratedIOS are not passed to UserInfo.
 */
fun UserInfoDto.toUserInfo(): UserInfo {
    // Each avatar is converted with toCommunityImage, keeping its order, and an empty list stays
    // empty.
    return UserInfo(
        id = this.id,
        avatarsUrls = this.avatarsUrls.map { it.toCommunityImage() }.toImmutableList(),
        fullDescription = this.fullDescription,
        websiteUrl = this.websiteUrl,
        youtubeUrl = this.youtubeUrl,
        instagramUrl = this.instagramUrl,
        facebookUrl = this.facebookUrl,
        twitterUrl = this.twitterUrl,
        soundCloudUrl = this.soundCloudUrl,
        tikTokUrl = this.tikTokUrl,
        optin = this.optin,
        extendedPrecision = this.extendedPrecision ?: false
    )
}

/*
 * Carries a remote user record with nested image, info and analytics DTOs; followers hold full
 * UserDto records, while following and likedPresets hold only strings.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity

import kotlinx.collections.immutable.ImmutableList

/**
 * isAdmin defaults to false when a caller omits it.
 */
data class UserDto (
    val id: String,
    val firstName: String?,
    val lastName: String?,
    val userName: String,
    val email: String,
    val avatar: CommunityImageDto,
    val role: String?,
    val info: UserInfoDto,
    val analyticsOverview: AnalyticsOverviewDto,
    val userRating: Int,
    val followers: ImmutableList<UserDto>,
    val following: ImmutableList<String>,
    val likedPresets: ImmutableList<String>,
    val verified: Boolean,
    val presetsFolderTimestamp: Long,
    val presetTimestamp: Long,
    val pedalTimestamp: Long,
    val isAdmin: Boolean = false
)

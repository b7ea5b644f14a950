package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity

/**
 * All four counts are required; none has a default value.
 */
data class AnalyticsOverviewDto(
    val followerCount: Int,
    val commentCount: Int,
    val downloadCount: Int,
    val likeCount: Int
)

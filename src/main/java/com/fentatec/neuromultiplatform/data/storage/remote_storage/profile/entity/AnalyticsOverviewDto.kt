/*
 * Holds four profile activity counts and maps them into the domain AnalyticsOverview.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity

data class AnalyticsOverviewDto(
    val followerCount: Int,
    val commentCount: Int,
    val downloadCount: Int,
    val likeCount: Int
)

/**
 * Arguments are positional, so reordering fields in either class would silently swap counts.
 */
fun AnalyticsOverviewDto.toAnalyticsOverview() =
    com.fentatec.neuromultiplatform.domain.entities.community.AnalyticsOverview(followerCount, commentCount, downloadCount, likeCount)

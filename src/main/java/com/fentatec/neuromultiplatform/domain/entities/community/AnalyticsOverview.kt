/*
 * Four Int counts of followers, comments, downloads and likes, held together.
 */
package com.fentatec.neuromultiplatform.domain.entities.community

data class AnalyticsOverview(
    val followerCount: Int,
    val commentCount: Int,
    val downloadCount: Int,
    val likeCount: Int,
)

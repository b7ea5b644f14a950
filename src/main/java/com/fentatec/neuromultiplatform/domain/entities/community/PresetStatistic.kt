/*
 * Groups a preset's like, play, download, comment and view counts as plain Int values.
 */
package com.fentatec.neuromultiplatform.domain.entities.community

data class PresetStatistic(
    val likeCount: Int,
    val playCount: Int,
    val downloadCount: Int,
    val commentCount: Int,
    val viewsCount: Int
)

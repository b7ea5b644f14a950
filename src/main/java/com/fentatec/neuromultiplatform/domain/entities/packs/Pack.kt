/*
 * Holds one pack record with its display text, cover images, publish state, preset, pedal, creator
 * and video lists, and timestamps, and derives deduplicated pedal and creator lists when they are
 * not passed in.
 */
package com.fentatec.neuromultiplatform.domain.entities.packs

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * The unique lists keep first-occurrence order, so pedals [3, 1, 3] gives uniquePedals [3, 1];
 * explicitly passed unique lists are used as given and are not checked against pedals or creators.
 */
data class Pack(
    val id: String,
    val name: String,
    val description: String,
    val coverLarge: String,
    val coverSmall: String,
    val accentColor: String = "#6B4A2A",
    val isPublished: Boolean,
    val presets: ImmutableList<String>,
    val pedals: ImmutableList<Int>,
    val creators: ImmutableList<String>,
    val video: ImmutableList<String>,
    val videoDescription: String?,
    val shareLink: String?,
    val order: Int?,
    val label: String?,
    val uniquePedals: ImmutableList<Int> = pedals.distinct().toImmutableList(),
    val uniqueCreators: ImmutableList<String> = creators.distinct().toImmutableList(),
    // Timestamps
    val createdAt: Long,
    val updatedAt: Long,
    val publishDate: Long?
)

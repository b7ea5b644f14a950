/*
 * Holds one preset as an immutable value: pedal settings, owner, community data such as
 * statistics, likes and comments, and sync, deletion and time fields. An extension property builds
 * a display caption from the owner's name and creation time.
 */
package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.common.timeAgo
import com.fentatec.neuromultiplatform.domain.entities.community.Comment
import com.fentatec.neuromultiplatform.domain.entities.community.PresetStatistic
import com.fentatec.neuromultiplatform.domain.entities.community.User
import kotlinx.collections.immutable.ImmutableList

/**
 * As a data class, equals and copy() cover every field, so changing a single flag means copying
 * the whole record.
 */
data class Preset(
    val id: String,
    val name: String,
    val description: String?,
    val pedalInfo: PedalInfo,
    val owner: User,
    val parentId: String,
    val originalCreatorId: String,
    val published: Boolean,
    val effectId: Int,
    val effectName: String,
    val instrumentId: Int,
    val presetStatistic: PresetStatistic,
    val likedByYou: Boolean,
    val sampleUrl: String?,
    val previewCode: String?,
    val comments: ImmutableList<Comment>,
    val createdAt: Long,
    val updatedAt: Long,
    val creatorId: String,
    val moveTimestamp: Long,
    val presetFileUrl: String?,
    val preset: String,
    val synchronized: Boolean,
    val isDeleted: Boolean,
    val defaultClipId: Int?,
    val isCabSimEnabled: Boolean?,
    val inputLevel: Float?
)

/**
 * Computed on each read, not stored, from owner.userName and timeAgo(createdAt).
 */
val Preset.ownerNameWithDate: String get() = "by ${owner.userName} ${timeAgo(createdAt)}"

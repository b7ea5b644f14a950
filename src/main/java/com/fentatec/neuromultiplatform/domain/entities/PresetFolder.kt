/*
 * Describes a preset folder with its presets, a parent id, a nullable remote id, timestamps and a
 * deletion flag.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList

data class PresetFolder(
    val id: String,
    val remoteId: String?,
    val name: String,
    val parentId: String,
    val presets: ImmutableList<Preset>,
    val createdAt: String,
    val updatedTimestamp: Long,
    val moveTimestamp: Long,
    val isDeleted: Boolean,
)

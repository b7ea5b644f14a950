/*
 * Holds one user pedal record as an immutable value that kotlinx.serialization can encode and
 * decode, including an optional nested ParseFile for the preset.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.parse.entity.file.ParseFile
import kotlinx.serialization.Serializable

/**
 * No property has a default, so with default Json settings decoding fails when any key is absent;
 * the five nullable properties accept an explicit null.
 */
@Serializable
data class ParseUserPedal(
    val creatorName: String,
    val description: String,
    val username: String,
    val name: String,
    val effectId: Int,
    val preset: String,
    val productID: Int,
    val creatorID: String,
    val parentID: String,
    val effectName: String,
    val presetFile: ParseFile?,
    val neuroVersion: String,
    val instrumentId: Int,
    val moveTimestamp: Long,
    val originalCreatorId: String,
    val sampleUrl: String?,
    val isDeleted: Boolean,
    val defaultClipId: Int?,
    val isCabSimEnabled: Boolean?,
    val inputLevel: Float?
)

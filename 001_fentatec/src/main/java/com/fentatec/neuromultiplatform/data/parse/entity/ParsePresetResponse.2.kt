package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.parse.entity.file.ParseFile
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when objectId, productID, createdAt, updatedAt, preset or presetFile is absent;
 * any other missing key takes its default. likes_count and comment_count keep their snake_case
 * JSON names.
 */
@Serializable
data class ParsePresetResponse(
    val objectId: String,
    val name: String = "Preset",
    val description: String? = null,
    val productID: Int,
    val createdAt: String,
    val updatedAt: String,
    val userInfoObject: ParseUserInfoObjectResponse? = null,
    val userObject: ParseUserRef? = null,
    val sampleUrl: String? = null,
    val previewCode: String? = null,
    val addedCount: Int = 0,
    @SerialName("likes_count") val likesCount: Int = 0,
    @SerialName("comment_count") val commentCount: Int = 0,
    val parentID: String? = null,
    val effectID: Int = 0,
    val effectName: String = "",
    val instrumentId: Int = 0,
    val creatorID: String = "",
    val originalCreatorId: String = "",
    val preset: String,
    val presetFile: ParseFile,
    val isDeleted: Boolean = false,
    val defaultClipId: Int? = null,
    val isCabSimEnabled: Boolean? = null,
    val inputLevel: Float? = null,
)

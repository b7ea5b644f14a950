package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.parse.entity.file.ParseFile
import com.fentatec.neuromultiplatform.data.parse.entity.pointer.UserInfoObjectPointer
import com.fentatec.neuromultiplatform.data.parse.entity.pointer.UserPointer
import com.fentatec.neuromultiplatform.domain.entities.Preset
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields marked EncodeDefault are written even when they hold their default. The other defaulted
 * fields follow the encoder's default-encoding setting. Two properties are serialized under other
 * keys: likesCount as "likes_count" and username as "creatorName". The conversion never sets
 * factory, so it stays false.
 */
@Serializable
data class ParsePreset(
    val name: String,
    val description: String?,
    val productID: Int,
    val userInfoObject: UserInfoObjectPointer,
    val userObject: UserPointer,
    val creatorID: String,
    val sampleUrl: String? = null,
    @EncodeDefault
    val addedCount: Int = 0,
    @SerialName("likes_count")
    val likesCount: Int = 0,
    val parentID: String? = null,
    @EncodeDefault
    val effectID: Int = 0,
    val preset: String,
    val presetFile: ParseFile? = null,
    val effectName: String,
    @EncodeDefault
    val instrumentId: Int = 0,
    val originalCreatorId: String,
    @SerialName("creatorName")
    val username: String,
    val productName: String,
    @EncodeDefault
    val factory: Boolean = false,
    @EncodeDefault
    val previewCode: String = "",
    val isDeleted: Boolean = false,
    val defaultClipId: Int? = null,
    val isCabSimEnabled: Boolean? = null,
    val inputLevel: Float? = null,
)

/**
 * Reverse of ParsePresetResponse.toEntity for writes; the preset file name is the last segment of its URL.
 */
fun Preset.toParse(): ParsePreset = ParsePreset(
    name = name,
    description = description,
    productID = pedalInfo.productId,
    userInfoObject = UserInfoObjectPointer(owner.info.id),
    userObject = UserPointer(owner.id),
    creatorID = creatorId,
    sampleUrl = sampleUrl,
    addedCount = presetStatistic.downloadCount,
    likesCount = presetStatistic.likeCount,
    parentID = parentId.ifEmpty { null },
    effectID = effectId,
    preset = preset,
    presetFile = presetFileUrl?.let { ParseFile(it.substringAfterLast('/'), it) },
    effectName = effectName,
    instrumentId = instrumentId,
    originalCreatorId = originalCreatorId,
    username = owner.userName,
    productName = pedalInfo.name,
    previewCode = previewCode ?: "",
    isDeleted = isDeleted,
    defaultClipId = defaultClipId,
    isCabSimEnabled = isCabSimEnabled,
    inputLevel = inputLevel,
)

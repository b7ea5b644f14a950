package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoded with kotlinx.serialization from JSON where "objectId" becomes id; fields without
 * defaults must be present or decoding fails, while defaulted ones may be absent.
 */
@Serializable
data class ParsePackResponse(
    @SerialName("objectId") val id: String,
    val name: String,
    val description: String,
    val coverLarge: ParseFileRef,
    val coverSmall: ParseFileRef,
    val isPublished: Boolean,
    val accentColor: String = "#6B4A2A",
    val createdAt: String,
    val updatedAt: String,
    val publishDate: ParseDate? = null,
    val shareLink: String? = null,
    val order: Int? = null,
    val label: String? = null,
    val presets: List<String>? = null,
    val pedals: List<Int>? = null,
    val creators: List<String>? = null,
    val video: List<String>? = null,
    val videoDescription: String? = null,
)

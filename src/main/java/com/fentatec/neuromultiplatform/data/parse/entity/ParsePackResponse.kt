/*
 * Decodes a pack record from JSON and converts it into the domain Pack. The serializable class
 * mirrors the incoming fields: the JSON objectId is read into id, and defaults fill in absent
 * optional fields. The extension function then reduces each file reference to its URL, swaps
 * missing lists for empty immutable ones, and turns ISO timestamp strings into epoch milliseconds.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.datetime.toInstant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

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

/**
 * Parsing createdAt or updatedAt throws if the string is not a valid ISO instant. When publishDate
 * is present its iso field is used, and a null publishDate passes through the safe calls as null.
 */
fun ParsePackResponse.toEntity(): Pack {
  return Pack(
    id = id,
    name = name,
    description = description,
    coverLarge = coverLarge.url,
    coverSmall = coverSmall.url,
    accentColor = accentColor,
    isPublished = isPublished,
    presets = presets?.toImmutableList() ?: persistentListOf(),
    pedals = pedals?.toImmutableList() ?: persistentListOf(),
    video = video?.toImmutableList() ?: persistentListOf(),
    creators = creators?.toImmutableList() ?: persistentListOf(),
    videoDescription = videoDescription,
    label = label,
    shareLink = shareLink,
    order = order,
    createdAt = createdAt.toInstant().toEpochMilliseconds(),
    updatedAt = updatedAt.toInstant().toEpochMilliseconds(),
    publishDate = publishDate?.iso?.toInstant()?.toEpochMilliseconds(),
  )
}

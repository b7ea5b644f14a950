package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.datetime.toInstant

/**
 * Malformed date text throws rather than returning null; a missing publishDate stays null.
 */
fun ParsePackResponse.toEntity(): Pack {
  // Null lists become empty lists, and ISO-8601 dates become epoch millis, e.g.
  // 1970-01-01T00:00:01Z gives 1000.
  return Pack(
    id = id,
    name = name,
    description = description,
    coverLargeUrl = coverLarge.url,
    coverSmallUrl = coverSmall.url,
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

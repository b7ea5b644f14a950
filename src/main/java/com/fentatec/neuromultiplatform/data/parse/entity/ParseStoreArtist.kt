/*
 * Decodes a Parse store artist record with kotlinx.serialization and maps it to the domain
 * StoreArtist entity.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if any field is missing; id reads "objectId".
 */
@Serializable
data class ParseStoreArtist(
    @SerialName("objectId") val id: String,
    val name: String,
    val workplaces: String,
    val pedalProductIds: List<Int>,
    val avatarUrl: ParseFileRef
)

/**
 * Keeps only the avatar file reference's url string; the other fields pass through in the
 * constructor's positional order.
 */
fun ParseStoreArtist.toEntity() = com.fentatec.neuromultiplatform.domain.entities.StoreArtist(id, name, workplaces, pedalProductIds, avatarUrl.url)

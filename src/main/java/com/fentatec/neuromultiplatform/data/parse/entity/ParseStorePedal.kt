/*
 * Decodes a store pedal record from JSON with kotlinx.serialization and converts it into the
 * domain StorePedal type.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON "objectId" fills id; description, sortOrder and productLink take defaults when their keys
 * are absent.
 */
@Serializable
data class ParseStorePedal(
    @SerialName("objectId") val id: String,
    val productId: Int,
    val name: String,
    val type: String,
    val smallImageUrl: ParseFileRef,
    val bigImageUrl: ParseFileRef,
    val price: Float,
    val detailsId: String,
    val description: String = "",
    val sortOrder: Int = 0,
    val productLink: String = "",
)

/**
 * Arguments are passed by position, so their order must match the StorePedal constructor; each
 * image reference is reduced to its url, and the other fields pass through unchanged.
 */
fun ParseStorePedal.toEntity() = com.fentatec.neuromultiplatform.domain.entities.StorePedal(
    id, productId, name, type, smallImageUrl.url, bigImageUrl.url, price, detailsId, description, sortOrder, productLink
)

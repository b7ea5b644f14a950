/*
 * Holds one serializable store entry record and maps it to the domain store info, keeping only the
 * cover image's url.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParsePedalMainStore(
    val coverImageUrl: ParseFileRef,
    val specialOfferPrice: Int,         // 特价时的价格
    val specialOfferProductId: Int,     // 特价时的产品ID
    val order: Int,
)

fun ParsePedalMainStore.toEntity() =
    com.fentatec.neuromultiplatform.domain.entities.PedalMainStoreInfo(coverImageUrl.url, specialOfferPrice, specialOfferProductId, order)

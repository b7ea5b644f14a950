/*
 * One featured store entry: cover image, special-offer price and product, plus an order value.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class PedalMainStoreInfo(
    val coverImageUrl: String,
    val specialOfferPrice: Int,
    val specialOfferProductId: Int,
    val order: Int
) {
}

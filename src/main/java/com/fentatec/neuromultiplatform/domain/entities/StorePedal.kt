/*
 * Immutable record of one store pedal: identifiers, display text, image links, price and sort
 * position.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class StorePedal(
    val id: String,
    val productId: Int,
    val name: String,
    val type: String,
    val smallImageUrl: String,
    val bigImageUrl: String,
    val price: Float,
    val detailsId: String,
    val description: String,
    val sortOrder: Int,
    val productLink: String
)

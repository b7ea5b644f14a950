/*
 * Holds two image URLs, imageUrl and imageSmallUrl, for kotlinx.serialization.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/**
 * Decoding needs both properties.
 */
@Serializable
data class ParseImageUrl(
    val imageUrl: String,
    val imageSmallUrl: String,
)

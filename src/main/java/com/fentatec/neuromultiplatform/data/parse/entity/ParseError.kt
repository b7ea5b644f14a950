/*
 * Serializable error body that pairs a numeric code with an optional message.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseError constructor(
    val code: Int,
    val error: String? = null,
)

/*
 * Serializable username and email pair; both fields are required when decoding.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseEmailUsernameAvailability(
    val username: String,
    val email: String,
)

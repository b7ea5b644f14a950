/*
 * Serializable wrapper that carries a single userEmail string.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class UserEmail(
    val userEmail: String
)

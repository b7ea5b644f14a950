/*
 * Serializable reply with a required updatedAt string; sessionToken may be missing when decoding
 * and then defaults to null.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class SuccessUpdatingResponse(
    val updatedAt: String, val sessionToken: String? = null
)

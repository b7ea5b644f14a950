/*
 * Holds three required strings for kotlinx.serialization; no field has a default, so decoding
 * fails if any key is missing.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class RegistrationResponse(
    val objectId: String,
    val createdAt: String,
    val sessionToken: String
)

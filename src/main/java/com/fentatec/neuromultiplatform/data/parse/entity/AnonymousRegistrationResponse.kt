/*
 * Holds a decoded anonymous registration reply; only username can be reassigned after
 * construction.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class AnonymousRegistrationResponse(
    val objectId: String,
    val createdAt: String,
    var username: String,
    val sessionToken: String
)

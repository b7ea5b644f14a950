/*
 * Serializable payload carrying only the email address for a password reset.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseResetPasswordCredentials(
    val email: String
)

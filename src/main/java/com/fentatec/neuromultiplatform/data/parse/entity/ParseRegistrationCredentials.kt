/*
 * Serializable registration payload with username, password, email and an ACL.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParseRegistrationCredentials(
    val username: String,
    val password: String,
    val email: String,
    @SerialName("ACL") @EncodeDefault val acl: ACL = ACL()
)

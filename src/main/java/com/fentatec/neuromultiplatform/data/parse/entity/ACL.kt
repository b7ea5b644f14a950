/*
 * Serializes to an object with one entry under the "*" key; EncodeDefault writes it even when left
 * at its default.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ACL(
    @SerialName("*") @EncodeDefault val `public`: PublicUser = PublicUser()
)

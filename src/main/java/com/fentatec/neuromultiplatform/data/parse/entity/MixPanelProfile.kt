/*
 * Serializable profile update whose three fields are written under dollar-prefixed JSON keys.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MixPanelProfile(
    @SerialName("\$token")
    val token: String,
    @SerialName("\$distinct_id")
    val distinctId: String,
    @SerialName("\$set")
    val setProperties: Map<String, String>
)

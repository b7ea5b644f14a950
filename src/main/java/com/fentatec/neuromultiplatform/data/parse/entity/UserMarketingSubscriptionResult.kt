/*
 * Serializable result with one isSuccessful flag, read by kotlinx.serialization from a payload
 * carrying that key.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
internal data class UserMarketingSubscriptionResult(
    val isSuccessful: Boolean,
)

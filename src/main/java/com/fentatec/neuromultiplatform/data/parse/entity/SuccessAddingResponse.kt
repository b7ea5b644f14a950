/*
 * Holds an object id and a creation time; neither has a default, so both keys must be present to
 * decode.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class SuccessAddingResponse(
    val objectId: String,
    val createdAt: String
)

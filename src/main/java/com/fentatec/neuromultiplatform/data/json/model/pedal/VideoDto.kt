/*
 * Kotlinx-serializable name and url, both plain strings that are never parsed or checked.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class VideoDto(
    val name: String,
    val url: String
)

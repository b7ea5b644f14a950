/*
 * Serializable event record pairing an event name with free-form JSON properties, which may be
 * null.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class MixPanelEvent(
    val event: String,
    val properties: JsonObject?,
)

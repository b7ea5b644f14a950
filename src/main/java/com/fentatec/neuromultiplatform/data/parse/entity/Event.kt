/*
 * Serializable named event whose optional JSON params default to null when omitted.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Event(
    val name: String,
    val params: JsonObject? = null
)

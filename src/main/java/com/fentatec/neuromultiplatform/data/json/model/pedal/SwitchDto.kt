/*
 * Kotlinx-serializable pair of plain strings, a type and a key, naming a switch.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class SwitchDto(
    val type: String,
    val key: String
)

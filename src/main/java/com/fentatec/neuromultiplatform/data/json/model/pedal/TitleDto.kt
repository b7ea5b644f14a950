/*
 * Kotlinx-serializable title: a name plus an optional switch, decoded as null when absent.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class TitleDto(
    val name: String,
    val switch: SwitchDto? = null // can be null
)

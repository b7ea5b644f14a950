/*
 * One control in a MIDI map; defaultCcIndex is null when the JSON omits it.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class MidiMapControlDto(
    val name: String,
    val index: Int,
    val defaultCcIndex: Int? = null
)

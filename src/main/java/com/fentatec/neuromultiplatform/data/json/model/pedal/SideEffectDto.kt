/*
 * Serializable pairing of a dependency control id with its list of effects.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class SideEffectDto(
    val dependencyControlId: String,
    val effects: List<EffectDto>
)

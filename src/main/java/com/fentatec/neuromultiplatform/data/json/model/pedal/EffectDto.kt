package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

/**
 * effectType becomes "default" when the key is absent, but affectedControlId and valueMap must be
 * present.
 */
@Serializable
data class EffectDto(
    // Affected control Id
    val affectedControlId: String,

    val effectType: String = "default",

    // Mapping between dependency control value to affected control value
    val valueMap: List<ValueMapDto>
) {
    @Serializable
    data class ValueMapDto(
        // Dependency control's value
        val dependencyControlValue: Long,
        val affectedControlValue: Long
    )
}

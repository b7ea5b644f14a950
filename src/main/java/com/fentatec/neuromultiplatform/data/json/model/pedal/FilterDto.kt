/*
 * Serializable filter entry; if the JSON omits filterCollection it decodes as null, while every
 * other field must be present.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class FilterDto(
    val dependingEditorElementId: String,
    val dependencySendingInfoId: String,
    val visibilityValues: List<Long>,
    val filterCollection: List<NewFilterDto>? = null
)

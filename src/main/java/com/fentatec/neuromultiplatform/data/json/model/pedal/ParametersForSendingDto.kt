/*
 * Holds one sendable parameter's id, value range and default, with optional send settings.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

/**
 * Both send fields default to null, so JSON without them still decodes.
 */
@Serializable
data class ParametersForSendingDto(
    val id: String,
    val minValue: Long,
    val maxValue: Long,
    val defaultValue: Long,
    val parametricSend: ParametricSendDto? = null,
    val sendAll: SendAllDto? = null
)

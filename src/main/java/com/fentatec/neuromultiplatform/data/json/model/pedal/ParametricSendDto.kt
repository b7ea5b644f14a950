/*
 * Serializable send record; when sendType is absent from the JSON it decodes as UNKNOWN, and a
 * missing arrayParameterIndex decodes as null.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class ParametricSendDto(
    val index: Int,
    val sendType: SendTypeDto = SendTypeDto.UNKNOWN,
    val arrayParameterIndex: Byte? = null,
)

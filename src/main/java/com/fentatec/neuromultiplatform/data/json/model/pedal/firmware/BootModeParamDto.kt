package com.fentatec.neuromultiplatform.data.json.model.pedal.firmware

import kotlinx.serialization.Serializable

/**
 * DTO for boot mode parameter data class.
 */
@Serializable
data class BootModeParamDto(
    val byteIndex: Int,
    val value: Int,
)

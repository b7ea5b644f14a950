package com.fentatec.neuromultiplatform.data.json.model.pedal.firmware

import kotlinx.serialization.Serializable

/**
 * DTO for boot mode information data class.
 */
@Serializable
data class BootModeInfoDto(
    val isBootModeDisabled: Boolean? = null,
    val firstParam: BootModeParamDto? = null,
    val secondParam: BootModeParamDto? = null,
)

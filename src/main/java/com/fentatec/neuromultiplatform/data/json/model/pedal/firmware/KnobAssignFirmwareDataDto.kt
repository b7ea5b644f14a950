/*
 * Serializable record pairing a settings flag and optional parameter list with an index and
 * format.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.firmware

import kotlinx.serialization.Serializable

/**
 * dataIndex and dataFormat lack defaults, so decoding fails when the JSON omits either.
 */
@Serializable
data class KnobAssignFirmwareDataDto(
    var is262Settings: Boolean = false,
    var params: List<FirmwareParamDto>? = null,
    var dataIndex: Int,
    var dataFormat: String
)

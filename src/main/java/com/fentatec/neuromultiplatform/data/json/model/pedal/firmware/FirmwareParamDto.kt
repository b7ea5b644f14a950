/*
 * Serializable parameter description; if JSON omits them, paramType defaults to "byte" and
 * namedType to "int".
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.firmware

import kotlinx.serialization.Serializable

@Serializable
data class FirmwareParamDto(
    var sourceIndex: Int,
    var name: String,
    var paramType: String = "byte",
    var namedType: String = "int",
)

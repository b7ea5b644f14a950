/*
 * Holds a firmware configuration as a mutable serializable record of integer indices, a
 * data-format string and an optional parameter list.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.firmware

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization rejects input that lacks any property without a default
 * value.
 */
@Serializable
data class ConfigFirmwareDataDto(
    var locationIndex: Int,

    var sizeIndex: Int,

    var dspAddressIndex: Int,

    var nameIndex: Int,

    var isSetConfigSizeNeeded: Boolean = false,

    var params: List<FirmwareParamDto>? = null,

    var dataIndex: Int,

    var dataFormat: String,
)

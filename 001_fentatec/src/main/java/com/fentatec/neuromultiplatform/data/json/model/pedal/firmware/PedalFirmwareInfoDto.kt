package com.fentatec.neuromultiplatform.data.json.model.pedal.firmware

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any key still decodes; absent sections stay null and
 * flags false.
 */
@Serializable
data class PedalFirmwareInfoDto(
    var tableFileFormat: String? = null,
    var isPresetFactoryEncode: Boolean = false,
    var isPresetFactory280Encode: Boolean = false,
    var isPreset248Encode: Boolean = false,
    var isHub: Boolean = false,
    var bootModeInfo: BootModeInfoDto? = null,
    var firmwareVersionOffset: FirmwareVersionOffsetDto? = null,
    var configInfo: ConfigFirmwareDataDto? = null,
    var knobAssignmentInfo: KnobAssignFirmwareDataDto? = null
)

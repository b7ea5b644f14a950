/*
 * Turns a JSON-decoded pedal firmware description into the domain PedalFirmwareInfo. The DTO is
 * filled by kotlinx.serialization, and toEntity copies the flags as they are. String formats go
 * through getFileFormat, and each optional nested section is rebuilt only when it is present.
 * Parameter lists pass through toEntities, which turns their type strings into enum constants.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.firmware

import com.fentatec.neuromultiplatform.data.json.model.pedal.getFileFormat
import com.fentatec.neuromultiplatform.domain.entities.firmware.BootModeInfo
import com.fentatec.neuromultiplatform.domain.entities.firmware.BootModeParam
import com.fentatec.neuromultiplatform.domain.entities.firmware.ConfigFirmwareData
import com.fentatec.neuromultiplatform.domain.entities.firmware.FirmwareNamedType
import com.fentatec.neuromultiplatform.domain.entities.firmware.FirmwareParam
import com.fentatec.neuromultiplatform.domain.entities.firmware.FirmwareParamType
import com.fentatec.neuromultiplatform.domain.entities.firmware.FirmwareVersionOffset
import com.fentatec.neuromultiplatform.domain.entities.firmware.KnobAssignFirmwareData
import com.fentatec.neuromultiplatform.domain.entities.firmware.PedalFirmwareInfo
import kotlinx.collections.immutable.toImmutableList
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

/**
 * A null section stays null in the entity. A null tableFileFormat skips getFileFormat, but the
 * nested dataFormat strings are passed to it directly.
 */
fun PedalFirmwareInfoDto.toEntity(): PedalFirmwareInfo = PedalFirmwareInfo(
    tableFileFormat = tableFileFormat?.getFileFormat(),
    isPresetFactoryEncode = isPresetFactoryEncode,
    isPresetFactory280Encode = isPresetFactory280Encode,
    isPreset248Encode = isPreset248Encode,
    isHub = isHub,
    bootModeInfo = bootModeInfo?.let { info ->
        BootModeInfo(
            info.isBootModeDisabled,
            info.firstParam?.let { BootModeParam(it.byteIndex, it.value) },
            info.secondParam?.let { BootModeParam(it.byteIndex, it.value) },
        )
    },
    firmwareVersionOffset = firmwareVersionOffset?.let { FirmwareVersionOffset(it.first, it.second) },
    configInfo = configInfo?.let {
        // Arguments are positional, so their order must match the ConfigFirmwareData constructor.
        // A null params list stays null rather than becoming empty.
        ConfigFirmwareData(
            it.locationIndex, it.sizeIndex, it.dspAddressIndex, it.nameIndex, it.isSetConfigSizeNeeded,
            it.params?.toEntities(), it.dataIndex, it.dataFormat.getFileFormat(),
        )
    },
    knobAssignmentInfo = knobAssignmentInfo?.let {
        // This is the same positional mapping for knob assignment: the flag, the converted params,
        // the data index and the parsed format.
        KnobAssignFirmwareData(it.is262Settings, it.params?.toEntities(), it.dataIndex, it.dataFormat.getFileFormat())
    },
)

/**
 * The parameters keep their source order and are returned as an immutable list.
 */
private fun List<FirmwareParamDto>.toEntities() = map {
    // uppercase() does not depend on the locale, so a paramType of "abc" is looked up as "ABC".
    // valueOf throws IllegalArgumentException when no constant matches, and one bad entry fails
    // the whole toEntity call.
    FirmwareParam(
        it.sourceIndex,
        it.name,
        FirmwareParamType.valueOf(it.paramType.uppercase()),
        FirmwareNamedType.valueOf(it.namedType.uppercase()),
    )
}.toImmutableList()

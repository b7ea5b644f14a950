package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.data.json.model.pedal.firmware.PedalFirmwareInfoDto
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a JSON object missing any key still decodes and callers must
 * handle null everywhere. Property names are the JSON keys, so names like usbPID keep their casing
 * and the inspection is suppressed. The var fields can change after decoding.
 */
@Suppress("PropertyName")
@Serializable
data class PedalHardwareSetupDto(
    val usbPID: Int? = null,
    var additionalPID: Int? = null,
    var additionalProductId: Int? = null,
    var pingType: String? = null,

    val hasProgram: Boolean? = null,
    val applicationMemorySize: Int? = null,
    var additionalApplicationMemorySize: Int? = null,
    val versionInfoAddress: Int? = null,
    val programStartAddress: Int? = null,
    val paramStartAddress: Int? = null,
    val configStartAddress: Int? = null,
    val presetStartAddress: Int? = null,
    val tableStartAddress: Int? = null,
    val midiMapAddress: Int? = null,
    val firmwareStartAddress: Int? = null,
    val configSize: Int? = null,
    val userPresetStartAddress: Int? = null,
    val userPresetCount: Int? = null,
    val userMidiMapAddress: Int? = null,
    val userGlobalAddress: Int? = null,
    val hasEeprom: Boolean? = null,
    val userEepromLength: Int? = null,
    val selectorPositionStartAddress: Int? = null,
    val flashWriteMs: Long? = null,
    val flashWriteSafe: Boolean? = null,
    val factoryPresetsStartAddress: Int? = null,
    val globalDataSize: Int? = null,
    val storePresetInConfig: Boolean? = null,
    var bootTimeMs: Long? = null,
    var isHaveFactoryPresets: Boolean? = null,
    var is24X: Boolean? = null,

    var firmwareInfo: PedalFirmwareInfoDto? = null
)

/*
 * Turns a pedal's hardware description, read through kotlinx.serialization into nullable fields,
 * into a HardwareSetup domain entity, and maps text codes to the PingType and FileFormat enums.
 * The only path shown is toEntity: it starts from a freshly built HardwareSetup and overwrites a
 * property only when the matching DTO field is present. The ping-type string goes through
 * toPingType, and the nested firmware block goes through its own toEntity.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.data.json.model.pedal.firmware.PedalFirmwareInfoDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.firmware.toEntity
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.infrastructure.communication.FileFormat
import com.fentatec.neuromultiplatform.infrastructure.communication.PingType
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key that is absent from the input decodes
 * as null rather than failing. The later mapping reads null as "keep the entity's default".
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

/**
 * Copies each non-null DTO field onto a new HardwareSetup; a null field leaves whatever
 * HardwareSetup's constructor set for that property.
 */
fun PedalHardwareSetupDto.toEntity(productId: Int): HardwareSetup {
    val hwSetup = HardwareSetup()
    /**
     * The product id comes from the caller, not the DTO, because the DTO has no such field;
     * additionalProductId is a separate value.
     */
    hwSetup.productID = productId
    this.usbPID?.let { hwSetup.usbPID = it }
    this.additionalPID?.let { hwSetup.additionalPID = it }
    this.additionalProductId?.let { hwSetup.additionalProductId = it }
    /**
     * The string is converted rather than copied, so an unrecognised spelling ends up as
     * PingType.NONE instead of an error.
     */
    this.pingType?.let { hwSetup.pingType = it.toPingType() }
    this.hasProgram?.let { hwSetup.hasProgram = it }
    this.applicationMemorySize?.let { hwSetup.applicationMemorySize = it }
    this.additionalApplicationMemorySize?.let { hwSetup.additionalApplicationMemorySize = it }
    this.programStartAddress?.let { hwSetup.programStartAddress = it }
    this.paramStartAddress?.let { hwSetup.paramStartAddress = it }
    this.versionInfoAddress?.let { hwSetup.versionInfoAddress = it }
    this.bootTimeMs?.let { hwSetup.bootTimeMs = it }
    this.midiMapAddress?.let { hwSetup.midiMapAddress = it }
    this.userPresetCount?.let { hwSetup.userPresetCount = it }
    this.userPresetStartAddress?.let { hwSetup.userPresetStartAddress = it }
    this.userMidiMapAddress?.let { hwSetup.userMidiMapAddress = it }
    this.userGlobalAddress?.let { hwSetup.userGlobalAddress = it }
    this.hasEeprom?.let { hwSetup.hasEeprom = it }
    this.userEepromLength?.let { hwSetup.userEepromLength = it }
    this.selectorPositionStartAddress?.let { hwSetup.selectorPositionStartAddress = it }
    this.flashWriteMs?.let { hwSetup.flashWriteMs = it }
    this.flashWriteSafe?.let { hwSetup.flashWriteSafe = it }
    this.storePresetInConfig?.let { hwSetup.storePresetInConfig = it }
    this.configStartAddress?.let { hwSetup.configStartAddress = it }
    this.firmwareStartAddress?.let { hwSetup.firmwareStartAddress = it }
    this.configSize?.let { hwSetup.configSize = it }
    this.tableStartAddress?.let { hwSetup.tableStartAddress = it }
    this.presetStartAddress?.let { hwSetup.presetStartAddress = it }
    this.globalDataSize?.let { hwSetup.globalDataSize = it }
    this.factoryPresetsStartAddress?.let { hwSetup.factoryPresetsStartAddress = it }
    this.isHaveFactoryPresets?.let { hwSetup.isHaveFactoryPresets = it }
    this.is24X?.let { hwSetup.is24X = it }
    /**
     * The nested firmware DTO is converted with its own toEntity; when it is absent, the entity's
     * firmwareInfo stays untouched.
     */
    this.firmwareInfo?.let { hwSetup.firmwareInfo = it.toEntity() }

    return hwSetup
}

/**
 * Matches exactly and is case-sensitive: "SA_24X" gives SA_24X, but "sa_24x" or any unlisted text
 * gives NONE. "hub" is the one key whose spelling differs from its result; it maps to PRODUCT_ID.
 */
fun String.toPingType(): PingType = when (this) {
    "SA_24X" -> PingType.SA_24X
    "VENTRIS_262" -> PingType.VENTRIS_262
    "COLLIDER_263" -> PingType.COLLIDER_263
    "EQ2_270" -> PingType.EQ2_270
    "ULTRAWAVE_250_251" -> PingType.ULTRAWAVE_250_251
    "ATLAS_252" -> PingType.ATLAS_252
    "hub" -> PingType.PRODUCT_ID
    "SPECTRUM_248" -> PingType.SPECTRUM_248
    "ARTIFAKT_280" -> PingType.ARTIFAKT_280
    "C4_249" -> PingType.C4_249
    "NEMESIS_260" -> PingType.NEMESIS_260
    else -> PingType.NONE
}

/**
 * Exact, case-sensitive match on the enum's own names. Any other text, such as "hexword", falls
 * back to HexWordReverse, the same result as the explicit "HexWordReverse" key.
 */
fun String.getFileFormat(): FileFormat = when (this) {
    "HexByte" -> FileFormat.HexByte
    "HexWord" -> FileFormat.HexWord
    "Decimal" -> FileFormat.Decimal
    "Firmware" -> FileFormat.Firmware
    "PackedHex" -> FileFormat.PackedHex
    "SigmaHexReverse" -> FileFormat.SigmaHexReverse
    "HexWordReverse" -> FileFormat.HexWordReverse
    "Coeff" -> FileFormat.Coeff
    "Float" -> FileFormat.Float
    "SigmaHex" -> FileFormat.SigmaHex
    "NormalByte" -> FileFormat.NormalByte
    "Microchip" -> FileFormat.Microchip
    else -> FileFormat.HexWordReverse
}

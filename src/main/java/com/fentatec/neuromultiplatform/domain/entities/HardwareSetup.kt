/*
 * Holds one device's hardware description: product and USB identifiers, ping type, memory
 * addresses and sizes for program, parameter, preset, config and waveform areas, boot and
 * flash-write timings, and optional firmware info. Every field is a var with a default, mostly
 * zero, so a setup can be built empty and filled in field by field.
 */
package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.domain.entities.firmware.PedalFirmwareInfo
import com.fentatec.neuromultiplatform.infrastructure.communication.PingType

/**
 * Because every property is a var, equals, hashCode and copy reflect the current values. Calling
 * HardwareSetup() picks the secondary constructor, while a call such as HardwareSetup(productID =
 * 1) uses the primary one and leaves additionalPID and additionalProductId null.
 */
data class HardwareSetup(
    // Identification
    var productID: Int = 0x00,
    var usbPID: Int = 0x00,
    var additionalPID: Int? = null,
    var additionalProductId: Int? = null,
    var pingType: PingType = PingType.NONE,
    var hasProgram: Boolean = false,
    var programVersion: Int = 0x00,

    // Application Code Memory Range
    var applicationMemorySize: Int = 0x00,
    var additionalApplicationMemorySize: Int = 0x00,
    var programStartAddress: Int = 0x00,
    var paramStartAddress: Int = 0x00,
    var versionInfoAddress: Int = 0x4000,
    var bootTimeMs: Long = 2000L,
    var midiMapAddress: Int = 0x00,
    var isPresetEdited: Boolean = false,
    var currentPreset: Int = -1,

    // User Information
    var userPresetCount: Int = 0x00,
    var userPresetStartAddress: Int = 0x00,
    var userMidiMapAddress: Int = 0x00,
    var userGlobalAddress: Int = 0x00,
    var hasEeprom: Boolean = false,
    var userEepromLength: Int = 0x00,
    var selectorPositionStartAddress: Int = 0x00,

    // Flash Write
    var flashWriteMs: Long = 20L,
    var flashWriteSafe: Boolean = true,

    // Config and Memory Layout
    var storePresetInConfig: Boolean = false,
    var configStartAddress: Int = 0x00,
    var firmwareStartAddress: Int = 0x00,
    var configSize: Int = 0x00,
    var tableStartAddress: Int = 0x00,
    var presetStartAddress: Int = 0x00,
    var globalDataSize: Int = 0x00,
    var factoryPresetsStartAddress: Int = 0x00,
    var waveformStartAddress: Int = 0x00,
    var updateRequired: Boolean = true,
    var isHaveFactoryPresets: Boolean = false,
    var is24X: Boolean = false,

    // Pedal Specific
    var firmwareInfo: PedalFirmwareInfo? = null
) {
    // The no-argument form starts both additional IDs at 0 instead of null
    constructor() : this(additionalPID = 0, additionalProductId = 0)
}

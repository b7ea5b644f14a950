/*
 * Mutable container gathering a pedal's firmware traits: table format, preset encoding flags, hub
 * flag and nested boot, version, config and knob-assignment data.
 */
package com.fentatec.neuromultiplatform.domain.entities.firmware

import com.fentatec.neuromultiplatform.infrastructure.communication.FileFormat

/**
 * Every property has a default of null or false, so an empty instance can be built and filled in
 * later.
 */
data class PedalFirmwareInfo(
    var tableFileFormat: FileFormat? = null,
    var isPresetFactoryEncode: Boolean = false,
    var isPresetFactory280Encode: Boolean = false,
    var isPreset248Encode: Boolean = false,
    var isHub: Boolean = false,
    var bootModeInfo: BootModeInfo? = null,
    var firmwareVersionOffset: FirmwareVersionOffset? = null,
    var configInfo: ConfigFirmwareData? = null,
    var knobAssignmentInfo: KnobAssignFirmwareData? = null,
)

/*
 * Holds a pedal's layout as decoded from serialized data: bit sizes, preset slot count, connection
 * types, parameter lists for sending, hardware option read type and MIDI map structure.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

/**
 * Properties defaulting to null may be absent from the input, while a missing required property
 * makes decoding fail.
 */
@Serializable
data class PedalStructureDto(
    val sendAllBitSize: Int,
    val hardwareOptionsBitSize: Int? = null,
    val presetMemorySlotsAmount: Int,
    val availableConnectionTypes: List<String>,
    val defaultPresets: List<DefaultPresetDto>? = null,
    val burnOptions: List<BurnOptionDto>? = null,
    val parametersForSending: List<ParametersForSendingDto>,
    val hardwareOptionsParametersForSending: List<ParametersForSendingDto>,
    val hardwareOptionsReadType: HardwareOptionsReadMessageTypeDto,
    val midiMapStructure: MidiMapStructureDto,
    val backupStructure: BackupStructureDto? = null,
    val sideEffects: List<SideEffectDto>? = null,
    val filters: List<FilterDto>? = null
)

package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.Serializable

@Serializable
data class PedalDto(
    val minAppVersion: MinAppVersionDto,
    val minPedalFirmwareVersion: String,
    val id: String,
    val productId: Int,
    val sortOrder: Int? = null,
    val isNewPedal: Boolean? = null,
    val name: String,
    val shortName: String,
    val subName: String,
    val color: String,
    val imageUrl: String,
    val imageSmallUrl: String,
    val presetEditor: PresetEditorDto,
    val hardwareOptionsEditor: HardwareOptionsEditorDto,
    val pedalStructure: PedalStructureDto,
    val pedalHardwareSetup: PedalHardwareSetupDto? = null,
    val aboutPedal: AboutPedalDto,
) {
    /**
     * A non-null id replaces this.id in the result, but modelDtoJson still serializes this DTO, so
     * it keeps the original id.
     */
    fun toPedalType(id: String? = null): PedalType {
        val pedalStructureDto = pedalStructure

        // A missing sortOrder becomes 0 and a missing isNewPedal becomes false. Connection types
        // that findByValue doesn't recognise are dropped, and burnOptions are keyed by their
        // position in the list.
        return PedalType(
            id = id ?: this.id,
            name = this.name,
            shortName = shortName,
            sortOrder = sortOrder ?: 0,
            isNewPedal = isNewPedal ?: false,
            subName = this.subName,
            imageUrl = this.imageUrl,
            imageSmallUrl = this.imageSmallUrl,
            color = this.color,
            productId = this.productId,
            availableConnectionTypes = pedalStructureDto.availableConnectionTypes.mapNotNull { id ->
                PedalType.ConnectionType.findByValue(id)
            }.toImmutableList(),
            presetMemorySlotsAmount = pedalStructureDto.presetMemorySlotsAmount,
            defaultPresetSlotsName = defaultPresetSlotsName(pedalStructureDto),
            burnOptions = pedalStructureDto.burnOptions?.mapIndexed { i, dto -> i to dto.value }
                ?.toMap()?.toImmutableMap(),
            hardwareOptionsReadCommandType = pedalStructureDto.hardwareOptionsReadType.toReadType(),
            midiMapStructure = pedalStructureDto.midiMapStructure.toMidiMap(),
            backupStructure = pedalStructureDto.backupStructure?.toEntity(),
            hardwareSetup = pedalHardwareSetup?.toEntity(productId),
            modelDtoJson = neuroDefaultJson.encodeToString(serializer(), this)
        )
    }

    // 128 preset slots (empty unless a default preset names them), followed by the selector positions
    private fun defaultPresetSlotsName(
        pedalStructure: PedalStructureDto
    ): ImmutableList<String> {
        // The list is always 128 long, whatever presetMemorySlotsAmount says.
        val slots = MutableList(128) { "" }
        // Presets with an index outside 0..127 are skipped. If two presets share an index, the
        // later one wins.
        pedalStructure.defaultPresets?.forEach { preset ->
            if (preset.index in slots.indices) {
                slots[preset.index] = preset.title
            }
        }

        // Selector positions start at index 128, so two positions give a list of 130.
        return (slots + (pedalStructure.backupStructure?.selectorPositions ?: emptyList()))
            .toPersistentList()
    }
}

/*
 * Deserializes a pedal's MIDI map layout and converts it into the domain MidiMapStructure. The
 * conversion returns null when the memory type is UNKNOWN. Otherwise it maps the DTO enum to the
 * domain enum by constant name, parses the hex address strings with hexToInt and copies each
 * control field by field.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.domain.entities.MemoryType
import com.fentatec.neuromultiplatform.domain.entities.MidiMapControl
import com.fentatec.neuromultiplatform.domain.entities.MidiMapStructure
import kotlinx.serialization.Serializable

/**
 * memoryType defaults to UNKNOWN, so JSON without it converts to null.
 */
@Serializable
class MidiMapStructureDto(
    val memoryType: MemoryTypeDto = MemoryTypeDto.UNKNOWN,
    val factoryMapAddressHex: String? = null,
    val userMapAddressHex: String,
    val unassignedIndex: Int,
    val controls: List<MidiMapControlDto>
)

// Addresses are hex text; an unknown memory type gives no structure.
fun MidiMapStructureDto.toMidiMap(): MidiMapStructure? = memoryType.takeIf { it != MemoryTypeDto.UNKNOWN }?.let { type ->
    MidiMapStructure(
        memoryType = MemoryType.valueOf(type.name),
        factoryMapAddressHex = factoryMapAddressHex?.hexToInt(),
        userMapAddressHex = userMapAddressHex.hexToInt(),
        controls = controls.map { MidiMapControl(it.name, it.index, it.defaultCcIndex) },
        unassignedIndex = unassignedIndex
    )
}

/**
 * Removes a leading 0x or 0X, then parses the rest in base 16, so "0x1F" gives 31. Text that is
 * not valid hex throws NumberFormatException.
 */
internal fun String.hexToInt(): Int = removePrefix("0x").removePrefix("0X").toInt(16)

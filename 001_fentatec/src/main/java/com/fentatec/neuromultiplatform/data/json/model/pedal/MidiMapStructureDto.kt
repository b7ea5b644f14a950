package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

/**
 * An omitted memoryType decodes as UNKNOWN and factoryMapAddressHex as null; the other fields are
 * required.
 */
@Serializable
class MidiMapStructureDto(
    val memoryType: MemoryTypeDto = MemoryTypeDto.UNKNOWN,
    val factoryMapAddressHex: String? = null,
    val userMapAddressHex: String,
    val unassignedIndex: Int,
    val controls: List<MidiMapControlDto>
)

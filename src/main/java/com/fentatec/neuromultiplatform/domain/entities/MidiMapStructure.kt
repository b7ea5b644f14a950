/*
 * Plain class without value equality; only factoryMapAddressHex may be null.
 */
package com.fentatec.neuromultiplatform.domain.entities

class MidiMapStructure(
    val memoryType: MemoryType,
    val factoryMapAddressHex: Int?,
    val userMapAddressHex: Int,
    val controls: List<MidiMapControl>,
    val unassignedIndex: Int
)

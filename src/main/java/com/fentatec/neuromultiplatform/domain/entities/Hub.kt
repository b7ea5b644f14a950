/*
 * Holds one hub's identity, connection state, firmware details, preset slot names and scene pedals
 * as a single data record.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toPersistentList

data class Hub(
    val id: String,
    val remoteId: String?,
    val hardwareId: String?,
    val name: String,
    val creatorId: String,
    val type: PedalType,
    val connectionState: Pedal.ConnectionState,
    var presetSlots: ImmutableList<String?> = MutableList(type.presetSlotsAmount ?: 128) { null }.toPersistentList(),
    val firmwareVersion: String?,
    val serialNumber: String?,
    var scenePedals: ImmutableList<Pedal>
)

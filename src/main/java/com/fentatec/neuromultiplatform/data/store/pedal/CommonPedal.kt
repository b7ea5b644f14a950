/*
 * Holds an immutable pedal snapshot passed between the domain Pedal and the database PedalDBTO,
 * with connection reduced to a flag and preset slots as non-null strings.
 */
package com.fentatec.neuromultiplatform.data.store.pedal

import com.fentatec.neuromultiplatform.domain.entities.PedalType
import kotlinx.collections.immutable.ImmutableList

data class CommonPedal(
    val id: String,
    val remoteId: String?,
    val hardwareId: String?,
    val name: String,
    val creatorId: String,
    val pedalType: PedalType,
    val connected: Boolean,
    val presetSlots: ImmutableList<String>,
    val firmwareVersion: String?,
    val serialNumber: String?,
    val updatedTimestamp: Long,
    val isDeleted: Boolean
)

/*
 * Maps pedals between the stored PedalDBTO and the domain Pedal in both directions. Reading yields
 * null when the stored type, or its conversion, is null. Saving turns null preset slots into empty
 * strings, so a round trip can change values.
 */
package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import io.realm.kotlin.ext.toRealmList
import kotlinx.collections.immutable.toImmutableList

fun PedalDBTO.toEntity(): Pedal? {
    val pedalType = this.pedalType?.toEntity()

    // The let block runs only for a non-null type, so a missing type drops the whole pedal rather
    // than building one without a type.
    return pedalType?.let {
        Pedal(
            id = id,
            remoteId = remoteId,
            hardwareId = hardwareId,
            name = name,
            creatorId = creatorId,
            type = it,
            connectionState = if (connected) {
                Pedal.ConnectionState.Connected
            } else {
                Pedal.ConnectionState.Disconnected
            },
            presetSlots = presetSlots.toImmutableList(),
            firmwareVersion = firmwareVersion,
            serialNumber = serialNumber,
            isDeleted = isDeleted
        )
    }
}

fun Pedal.toDBTO(): PedalDBTO {
    val pedal = PedalDBTO()
    pedal.id = id
    pedal.remoteId = remoteId
    pedal.hardwareId = hardwareId
    pedal.creatorId = creatorId
    pedal.pedalType = type.toDBTO()
    // The stored pedal is always marked as not connected, whatever its current state
    pedal.connected = when(connectionState) {
        Pedal.ConnectionState.Disconnected -> false
        Pedal.ConnectionState.Connected -> false
    }
    pedal.name = name
    // Null slots become empty strings, so [null, "A"] is stored and read back as ["", "A"].
    pedal.presetSlots = presetSlots.map { it ?: "" }.toRealmList()
    pedal.firmwareVersion = firmwareVersion
    pedal.serialNumber = serialNumber
    pedal.isDeleted = isDeleted

    return pedal
}

/*
 * Holds a pedal's identity, type, connection state and preset slot contents as an immutable value;
 * the connection state also reads as a boolean.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toPersistentList

/**
 * copy() with a new type keeps the existing slot list, because only construction derives its size
 * from type.
 */
data class Pedal(
    val id: String,
    val remoteId: String?,
    val hardwareId: String?,
    val name: String,
    val creatorId: String,
    val type: PedalType,
    val connectionState: ConnectionState,
    // One empty slot per preset slot of the pedal type, 128 when the type does not say
    val presetSlots: ImmutableList<String?> = List(size = type.presetSlotsAmount ?: 128) { null }.toPersistentList(),
    val firmwareVersion: String?,
    val serialNumber: String?,
    val isHostedDevice: Boolean = false,
    val midiChannel: Int = 0,
    val isDeleted: Boolean = false
) {
    enum class ConnectionState {
        Disconnected,
        Connected;

        /**
         * The when has no else branch, so a new state will not compile until it is mapped here.
         */
        val isConnected: Boolean
            get() = when (this) {
                Disconnected -> false
                Connected -> true
            }
    }
}

/*
 * Holds one pedal record for kotlinx.serialization, reading the keys creatorID and pedalType into
 * the properties creatorId and pedalTypePointer.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.parse.entity.pointer.PedalTypePointer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so under default settings every key must be present when
 * decoding; only the four nullable properties accept null.
 */
@Serializable
data class ParsePedal(
    val localId: String?,
    val hardwareId: String?,
    val name: String,
    @SerialName("creatorID")
    val creatorId: String,
    @SerialName("pedalType")
    val pedalTypePointer: PedalTypePointer,
    val connected: Boolean,
    val presetSlots: List<String>,
    val firmwareVersion: String?,
    val serialNumber: String?,
    val updatedTimestamp: Long,
    val isDeleted: Boolean
)

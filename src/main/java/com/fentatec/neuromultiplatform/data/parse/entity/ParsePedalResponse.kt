package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.parse.entity.pointer.PedalTypePointer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if a field with no default is missing from the JSON; hardwareId, firmwareVersion,
 * serialNumber and updatedAt fall back to null (the backend leaves unset fields out), isDeleted to false.
 */
@Serializable
data class ParsePedalResponse(
    val objectId: String,
    val localId: String,
    val hardwareId: String? = null,
    val name: String,
    @SerialName("creatorID")
    val creatorId: String,
    val pedalType: PedalTypePointer,
    val connected: Boolean,
    val presetSlots: List<String>,
    val firmwareVersion: String? = null,
    val serialNumber: String? = null,
    val updatedAt: String? = null,
    val updatedTimestamp: Long,
    val isDeleted: Boolean = false
)

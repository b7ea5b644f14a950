/*
 * Firmware release entry for one device, decoded by kotlinx.serialization.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/**
 * ParseFileRef and ParseDate must be serializable too for this to compile.
 */
@Serializable
data class ParseDeviceFirmware(
    val deviceId: Int,
    val version: String,
    val firmwareFile: ParseFileRef,
    val releaseNotes: String,
    val isCritical: Boolean,
    val releaseDate: ParseDate,
)

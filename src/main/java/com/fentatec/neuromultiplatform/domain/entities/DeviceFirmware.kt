/*
 * Domain model of a firmware release, plus a mapper that builds it from the ParseDeviceFirmware
 * data entity.
 */
package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.data.parse.entity.ParseDate

class DeviceFirmware(
    val deviceId: Int,
    val version: String,
    val firmwareFileUrl: String,
    val releaseNotes: String,
    val isCritical: Boolean,
    val releaseDate: ParseDate
)

/**
 * Copies each field one to one, except firmwareFile, which is reduced to its url string.
 */
fun com.fentatec.neuromultiplatform.data.parse.entity.ParseDeviceFirmware.toEntity() =
    DeviceFirmware(deviceId, version, firmwareFile.url, releaseNotes, isCritical, releaseDate)

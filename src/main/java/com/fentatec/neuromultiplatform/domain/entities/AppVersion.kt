/*
 * Holds one app release's metadata and maps the Parse data-layer record to it field by field.
 */
package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.data.parse.entity.ParseDate

class AppVersion(
    val version: String,
    val platform: String,
    val isCritical: Boolean,
    val releaseDate: ParseDate,
    val buildNumber: String,
    val releaseNotes: String,
    val downloadLink: String
)

/**
 * Arguments are positional, so their order must match the AppVersion constructor.
 */
fun com.fentatec.neuromultiplatform.data.parse.entity.ParseAppVersion.toEntity() =
    AppVersion(version, platform, isCritical, releaseDate, buildNumber, releaseNotes, downloadLink)

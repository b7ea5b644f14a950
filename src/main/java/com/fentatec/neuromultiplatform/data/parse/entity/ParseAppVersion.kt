/*
 * A serializable record of one app release, holding the version and build number as strings, the
 * target platform, a critical flag, the release date as a ParseDate, release notes and a download
 * link.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseAppVersion (
	val version: String,
	val platform: String,
	val isCritical: Boolean,
	val releaseDate: ParseDate,
	val buildNumber: String,
	val releaseNotes: String,
	val downloadLink: String
)

/*
 * Serializable app configuration holding version strings, a notification message, two
 * banner-visibility flags and a list of admin usernames.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseAppConfig(
    val actualVersion: String,
    val notificationMessage: String,
    val latestCriticalVersion: String?,
    val isArtifaktBannerShowed: Boolean,
    val isEncounterBannerShowed: Boolean,
    val adminUsernames: List<String>
)

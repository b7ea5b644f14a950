/*
 * Serializable record of the minimum version strings for iOS, Android and desktop; all three
 * fields are required.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class MinAppVersionDto(
    val iOS: String,
    val android: String,
    val desktop: String
)

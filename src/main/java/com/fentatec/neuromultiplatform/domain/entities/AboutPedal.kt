/*
 * Immutable value describing a pedal; photos, videos, popular presets and compatible pedal numbers
 * sit in read-only ImmutableList collections, with price as Float.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList

data class AboutPedal(
    val pedalName: String,
    val about: String,
    val photos: ImmutableList<String>,
    val videos: ImmutableList<AboutPedalVideo>,
    val popularPresets: ImmutableList<String>,
    val compatiblePedals: ImmutableList<Int>,
    val price: Float
)

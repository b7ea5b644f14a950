/*
 * Models a pedal's about section as decoded from JSON and maps it to the domain AboutPedal.
 * Presets, compatible pedals and price default to empty lists or zero when missing.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.domain.entities.AboutPedal
import com.fentatec.neuromultiplatform.domain.entities.AboutPedalVideo
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.Serializable

@Serializable
data class AboutPedalDto(
    val about: String,
    val photos: List<String>,
    val videos: List<VideoDto>,
    val popularPresets: List<String> = emptyList(),
    val compatiblePedals: List<Int> = emptyList(),
    val price: Float = 0f,
) {
    /**
     * The caller supplies the name, which this DTO lacks. Each video becomes an AboutPedalVideo
     * built from its name and url.
     */
    fun toAboutPedal(pedalName: String): AboutPedal = AboutPedal(
        pedalName,
        about,
        photos.toImmutableList(),
        videos.map { AboutPedalVideo(it.name, it.url) }.toImmutableList(),
        popularPresets.toImmutableList(),
        compatiblePedals.toImmutableList(),
        price,
    )
}

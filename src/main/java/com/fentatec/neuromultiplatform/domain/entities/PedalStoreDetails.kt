/*
 * Holds one pedal's store page data as read-only values, with nested data classes for engines,
 * features, design entries, videos, MIDI and specification items.
 */
package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import kotlinx.collections.immutable.ImmutableList

/**
 * Engines are kept as a list of lists, so their grouping survives as rows. suggestedPacks is a
 * kotlinx ImmutableList, while the other lists are plain read-only List types. storeProductId may
 * be null, unlike the Int productId.
 */
data class PedalStoreDetails(
    val id: String,
    val sliderImages: List<String>,
    val sliderDesktopImages: List<String>,
    val productId: Int,
    val name: String,
    val description: String,
    val engineTitle: String,
    val engines: List<List<Engine>>,
    val features: List<Feature>,
    val design: List<Design>,
    val popularPresets: List<String>,
    val videos: List<Video>,
    val midi: Midi,
    val specification: Specification,
    val artists: List<StoreArtist>,
    val popularPresetsFull: List<Preset>,
    val price: Float,
    val productLink: String,
    val suggestedPacks: ImmutableList<Pack>,
    val storeProductId: String?
) {
    /**
     * Links an engine name to a preset by its id string, not by a Preset object.
     */
    data class Engine(
        val engineName: String,
        val presetId: String,
    )

    data class Feature(
        val featureName: String,
        val featureUrl: String,
        val featureDescription: String,
    )

    data class Design(
        val designName: String,
        val designUrl: String,
        val designDescription: String
    )

    data class Video(
        val name: String,
        val url: String
    )

    /**
     * Midi and Specification each pair one image URL with their own item list.
     */
    data class Midi(
        val title: String,
        val imageUrl: String,
        val items: List<MidiItem>
    ) {
        data class MidiItem(val title: String, val subtitle: String)
    }

    data class Specification(
        val imageUrl: String,
        val items: List<SpecificationItem>
    ) {
        data class SpecificationItem(val title: String, val description: String)
    }


}

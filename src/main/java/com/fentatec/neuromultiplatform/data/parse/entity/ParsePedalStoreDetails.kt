/*
 * Holds a pedal's store page as the backend sends it, decoded by kotlinx.serialization into one
 * outer record with nested serializable classes, and turns it into the domain PedalStoreDetails
 * through toEntity. Decoding builds the outer record and every nested list and object in one pass.
 * toEntity then copies each field into its matching domain type, mapping nested lists element by
 * element and keeping the two-level engines grid row by row.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoded with kotlinx.serialization. The backend key "objectId" maps to id. Only storeProductId
 * may be missing from the payload, and it decodes to null. A missing key for any other property
 * fails decoding of the whole object.
 */
@Serializable
data class ParsePedalStoreDetails(
    @SerialName("objectId") val id: String,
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
    val price: Float,
    val productLink: String,
    val storeProductId: String? = null,
) {
    /**
     * Each SerialName here equals its property name, so renaming a property leaves the expected
     * key unchanged.
     */
    @Serializable
    data class Engine(
        @SerialName("engineName") val engineName: String,
        @SerialName("presetId") val presetId: String
    )

    /**
     * toEntity passes featureUrl before featureDescription to the domain Feature constructor, so
     * reordering these properties or that call changes which string lands where.
     */
    @Serializable
    data class Feature(
        val featureName: String,
        val featureDescription: String,
        val featureUrl: String
    )

    /**
     * As with Feature, toEntity hands designUrl to the domain Design before designDescription, so
     * the two strings swap places by position.
     */
    @Serializable
    data class Design(
        val designName: String,
        val designDescription: String,
        val designUrl: String
    )

    /**
     * Mapped one to one into the domain Video, name then url; an empty videos list gives an empty
     * domain list.
     */
    @Serializable
    data class Video(
        val name: String,
        val url: String
    )

    /**
     * toEntity rebuilds this object as the domain Midi, copying title and imageUrl and mapping
     * each item in order.
     */
    @Serializable
    data class Midi(
        val title: String,
        val imageUrl: String,
        val items: List<MidiItem>
    ) {
        /**
         * Each entry becomes a domain MidiItem with title and subtitle in the same order.
         */
        @Serializable
        data class MidiItem(
            val title: String,
            val subtitle: String
        )
    }

    /**
     * toEntity copies imageUrl as is and maps the items into domain SpecificationItem values.
     */
    @Serializable
    data class Specification(
        val imageUrl: String,
        val items: List<Item>
    ) {
        /**
         * Both strings are required, so an item missing either key fails decoding of the whole
         * record.
         */
        @Serializable
        data class Item(
            val title: String,
            val description: String
        )
    }
}

/** The artists, full presets and suggested packs are not part of this record and start empty. */
fun ParsePedalStoreDetails.toEntity() = com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails(
    id = id,
    sliderImages = sliderImages,
    sliderDesktopImages = sliderDesktopImages,
    productId = productId,
    name = name,
    description = description,
    engineTitle = engineTitle,
    engines = engines.map { row -> row.map { com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails.Engine(it.engineName, it.presetId) } },
    features = features.map { com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails.Feature(it.featureName, it.featureUrl, it.featureDescription) },
    design = design.map { com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails.Design(it.designName, it.designUrl, it.designDescription) },
    popularPresets = popularPresets,
    videos = videos.map { com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails.Video(it.name, it.url) },
    midi = com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails.Midi(
        midi.title, midi.imageUrl, midi.items.map { com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails.Midi.MidiItem(it.title, it.subtitle) }
    ),
    specification = com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails.Specification(
        specification.imageUrl,
        specification.items.map { com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails.Specification.SpecificationItem(it.title, it.description) }
    ),
    artists = emptyList(),
    popularPresetsFull = emptyList(),
    price = price,
    productLink = productLink,
    suggestedPacks = kotlinx.collections.immutable.persistentListOf(),
    storeProductId = storeProductId
)

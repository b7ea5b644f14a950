package com.fentatec.neuromultiplatform.domain.entities

/**
 * Data class representing preset data parsed from XML.
 */
data class XmlPresetData(
    val productId: Int,
    val pedalName: String?,
    val effectName: String?,
    val description: String?,
    val presetName: String?,
    val presetOwner: String?,
    val originalCreatorId: String?,
    val valueMap: Map<String, Long>,
)

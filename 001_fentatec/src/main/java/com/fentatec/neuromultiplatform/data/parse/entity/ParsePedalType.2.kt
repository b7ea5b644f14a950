package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.serialization.Serializable

/**
 * Fields without defaults, such as effectEngineList and color, must be present when decoding; the
 * others fall back to null or an empty list.
 */
@Serializable
data class ParsePedalType(
    val objectId: String,
    val productID: Int,
    val productName: String,
    val shortName: String,
    val sortOrder: Int,
    val isNewPedal: Boolean,
    val jsonStructure3: String? = null,
    val jsonStructure4: String? = null,
    val jsonStructure5: String? = null,
    val effectEngineList: List<String>,
    val defaultPedalPresetSlotsName: ImmutableList<String> = persistentListOf(),
    val bigImage: ParseFileRef? = null,
    val smallImage: ParseFileRef? = null,
    val color: String
)

/*
 * Converts serializable pedal type records into domain pedal types and pedal info, and converts
 * domain pedal types back into records. toEntity first tries to decode the JSON in jsonStructure3.
 * If that gives nothing, it copies the record's fields. toPedalInfo instead prefers whatever the
 * local lookup by product ID returns. The reverse mapping writes json into jsonStructure3 only, so
 * jsonStructure4 and jsonStructure5 are lost in a round trip.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.domain.entities.PedalInfo
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetLocalPedalTypeByProductIdUseCase
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.Serializable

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
    val defaultPedalPresetSlotsName: List<String> = persistentListOf(),
    val bigImage: ParseFileRef? = null,
    val smallImage: ParseFileRef? = null,
    val color: String
)

fun ParsePedalType.toEntity() : PedalType {

    /**
     * A null or empty jsonStructure3 skips decoding, and a decode that yields null falls through
     * to the field copy.
     */
    jsonStructure3?.let {
        if (it.isNotEmpty()) {
            val from = neuroDefaultJson.decodeFromString<PedalDto>(it).toPedalType(objectId)
            if (from != null) {
                return from
            }
        }
    }

    /**
     * For json, the first non-null structure is taken, so an empty jsonStructure3 still beats
     * jsonStructure4; only the first engine name is kept, and missing images become empty urls.
     */
    return PedalType(
        id = objectId,
        productId = productID,
        name = productName,
        availableConnectionTypes = persistentListOf(),
        presetSlotsAmount = null,
        json = jsonStructure3 ?: jsonStructure4 ?: jsonStructure5,
        defaultPresetSlotsName = defaultPedalPresetSlotsName.toImmutableList(),
        sortOrder = sortOrder,
        shortName = shortName,
        color = color,
        effectName = effectEngineList.firstOrNull() ?: "",
        imageUrl = bigImage?.url ?: "",
        smallImageUrl = smallImage?.url ?: "",
        isNewPedal = isNewPedal
    )
}

fun ParsePedalType.toPedalInfo(): PedalInfo {

    // A local pedal type found for this product ID overrides every field of this record.
    val localPedal = GetLocalPedalTypeByProductIdUseCase().execute(productID)
    localPedal?.toPedalInfo()?.let {
        return it
    }

    // Unlike toEntity, json here comes only from jsonStructure3 and no decoding is tried.
    return PedalType(
        id = objectId,
        productId = productID,
        name = productName,
        availableConnectionTypes = persistentListOf(),
        presetSlotsAmount = null,
        json = jsonStructure3,
        defaultPresetSlotsName = defaultPedalPresetSlotsName.toImmutableList(),
        sortOrder = sortOrder,
        shortName = shortName,
        color = color,
        effectName = effectEngineList.firstOrNull() ?: "",
        imageUrl = bigImage?.url ?: "",
        smallImageUrl = smallImage?.url ?: "",
        isNewPedal = isNewPedal
    ).toPedalInfo()
}

/**
 * Both images are always wrapped, even with empty urls, and the effect name becomes a one-element
 * engine list.
 */
fun PedalType.toParse(): ParsePedalType = ParsePedalType(
    objectId = id,
    jsonStructure3 = json,
    productID = productId,
    productName = name,
    shortName = shortName,
    sortOrder = sortOrder,
    defaultPedalPresetSlotsName = defaultPresetSlotsName,
    effectEngineList = persistentListOf(effectName),
    color = color,
    bigImage = ParseFileRef(imageUrl),
    smallImage = ParseFileRef(smallImageUrl),
    isNewPedal = isNewPedal
)


/**
 * Arguments are positional, so their order must match PedalInfo's constructor.
 */
fun PedalType.toPedalInfo(): PedalInfo = PedalInfo(id, name, shortName, sortOrder, isNewPedal, effectName, imageUrl, smallImageUrl, color, productId, availableConnectionTypes, presetSlotsAmount, defaultPresetSlotsName, burnPresetAddressMap)

/*
 * Stores pedal types in Realm and converts them to and from the domain PedalType. PedalTypeDBTO
 * keeps each field flat, with connection types saved as enum names and the burn preset address map
 * keyed by strings. toDBTO writes those forms and pedalTypeFromStoredFields reads them back. When
 * a record has a non-empty json string, toEntity decodes it as a PedalDto and uses the stored
 * columns only if decoding throws a SerializationException.
 */
package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.data.db.models.common.isEquals
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import io.realm.kotlin.ext.realmDictionaryOf
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.ext.toRealmDictionary
import io.realm.kotlin.ext.toRealmList
import io.realm.kotlin.types.RealmDictionary
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerializationException

class PedalTypeDBTO(
    @PrimaryKey
    var id: String,
    var name: String,
    var shortName: String,
    var effectName: String,
    var imageUrl: String,
    var smallImageUrl: String,
    var color: String,
    var availableConnectionTypes: RealmList<String>,
    var presetSlotsAmount: Int?,
    var defaultPresetSlotsName: RealmList<String>,
    var burnPresetAddressMap: RealmDictionary<Int>,
    var productId: Int,
    var sortOrder: Int,
    var isNewPedal: Boolean,
    var json: String?,
) : RealmObject {
    /**
     * Fills every field with an empty string, empty collection, zero, false or null, so an
     * instance can be built with no arguments, as Realm Kotlin requires.
     */
    constructor() : this(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        realmListOf(),
        null,
        realmListOf(),
        realmDictionaryOf(),
        0,
        0,
        false,
        null,
    )

    /**
     * Compares field by field rather than with equals, using the shared isEquals helper for the
     * two lists and the dictionary. json is compared as a raw string, so two JSON texts with the
     * same content but different formatting count as unequal.
     */
    fun isEquals(other: PedalTypeDBTO): Boolean {
        return id == other.id
                && name == other.name
                && shortName == other.shortName
                && effectName == other.effectName
                && imageUrl == other.imageUrl
                && smallImageUrl == other.smallImageUrl
                && color == other.color
                && availableConnectionTypes.isEquals(other.availableConnectionTypes)
                && presetSlotsAmount == other.presetSlotsAmount
                && defaultPresetSlotsName.isEquals(other.defaultPresetSlotsName)
                && burnPresetAddressMap.isEquals(other.burnPresetAddressMap)
                && productId == other.productId
                && sortOrder == other.sortOrder
                && isNewPedal == other.isNewPedal
                && json == other.json
    }
}

fun PedalTypeDBTO.toEntity(): PedalType {
    val json = this.json
    // Null and empty json both skip decoding and go straight to the stored columns.
    val fromJson = if (!json.isNullOrEmpty()) {
        try {
            // Only the record's id is passed to the decoded DTO, so on this path the other stored
            // columns do not feed the result.
            neuroDefaultJson.decodeFromString(PedalDto.serializer(), json).toPedalType(id)
        } catch (e: SerializationException) {
            // Only SerializationException is caught here; any other exception from decoding or
            // from toPedalType reaches the caller.
            println("PedalTypeDBTO.toEntity: failed to decode PedalDto for id=$id: ${e.message}")
            pedalTypeFromStoredFields()
        }
    } else {
        pedalTypeFromStoredFields()
    }
    return fromJson
}

/**
 * valueOf throws on an unknown connection name, and toInt throws on a non-numeric map key.
 */
private fun PedalTypeDBTO.pedalTypeFromStoredFields(): PedalType {
    // Map keys are parsed back from the strings that toDBTO wrote, for example "16" becomes 16.
    return PedalType(
        id = this.id,
        name = this.name,
        shortName = this.shortName,
        sortOrder = this.sortOrder,
        isNewPedal = this.isNewPedal,
        effectName = this.effectName,
        imageUrl = this.imageUrl,
        smallImageUrl = this.smallImageUrl,
        color = this.color,
        productId = this.productId,
        availableConnectionTypes = availableConnectionTypes.map { PedalType.ConnectionType.valueOf(it) }.toImmutableList(),
        presetSlotsAmount = this.presetSlotsAmount,
        defaultPresetSlotsName = this.defaultPresetSlotsName.toPersistentList(),
        burnPresetAddressMap = this.burnPresetAddressMap.mapKeys { it.key.toInt() }.toImmutableMap(),
        json = json,
    )
}

fun PedalType.toDBTO(): PedalTypeDBTO {
    // A null burnPresetAddressMap is stored as an empty dictionary, so reading the record back
    // from its columns gives an empty map, not null. Integer keys are saved as strings, for
    // example 16 becomes "16".
    val pedalTypeDBTO = PedalTypeDBTO(
        id = id,
        name = name,
        shortName = shortName,
        effectName = effectName,
        imageUrl = imageUrl,
        smallImageUrl = smallImageUrl,
        color = color,
        availableConnectionTypes = availableConnectionTypes.map { it.name }.toRealmList(),
        presetSlotsAmount = presetSlotsAmount,
        defaultPresetSlotsName = defaultPresetSlotsName.toRealmList(),

        burnPresetAddressMap =
            burnPresetAddressMap?.let { map ->
                map.mapKeys { (key, _) ->
                    key
                        .toString()
                }.toRealmDictionary()
                    ?: realmDictionaryOf<Int>()
            } ?: realmDictionaryOf<Int>(),
        productId = productId,
        sortOrder = sortOrder,
        isNewPedal = isNewPedal,
        json = json,
    )
    return pedalTypeDBTO
}

package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import io.realm.kotlin.ext.realmDictionaryOf
import io.realm.kotlin.ext.toRealmDictionary
import io.realm.kotlin.ext.toRealmList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerializationException

fun PedalTypeDBTO.toEntity(): PedalType {
    val json = this.json
    // Stored JSON takes precedence. The separate columns are used only when json is null or empty,
    // or fails to decode.
    val fromJson = if (!json.isNullOrEmpty()) {
        try {
            neuroDefaultJson.decodeFromString(PedalDto.serializer(), json).toPedalType(id)
        } catch (e: SerializationException) {
            // Only SerializationException falls back to the columns. Any other exception from
            // decoding propagates.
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
    // Map keys are stored as strings, so 3 becomes "3" and is read back with toInt. A null map is
    // saved as an empty dictionary, so it reads back empty, not null.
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

/*
 * Converts pedal descriptions between the domain PedalInfo and the Realm-stored PedalInfoDBTO,
 * copying fields one to one. The two functions undo each other: connection types are written as
 * enum constant names and parsed back, and Int map keys become strings and are parsed back.
 */
package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.domain.entities.PedalInfo
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import io.realm.kotlin.ext.toRealmDictionary
import io.realm.kotlin.ext.toRealmList
import io.realm.kotlin.ext.realmDictionaryOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.collections.immutable.toPersistentList

/**
 * A null burnPresetAddressMap is stored as an empty dictionary, and a map such as {3: v} is stored
 * as {"3": v}.
 */
fun PedalInfo.toDBTO(): PedalInfoDBTO =
    PedalInfoDBTO(
        id = this.id,
        name = this.name,
        shortName = this.shortName,
        effectName = this.effectName,
        imageUrl = this.imageUrl,
        smallImageUrl = this.smallImageUrl,
        color = this.color,
        availableConnectionTypes = this.availableConnectionTypes.map { it.name }.toRealmList(),
        presetSlotsAmount = this.presetSlotsAmount,
        defaultPresetSlotsName = this.defaultPresetSlotsName.toRealmList(),
        // Realm dictionaries only allow String keys, so the Int addresses are stored as text
        burnPresetAddressMap = this.burnPresetAddressMap?.mapKeys { (k, _) -> k.toString() }?.toRealmDictionary() ?: realmDictionaryOf(),
        productId = this.productId,
        sortOrder = this.sortOrder,
        isNewPedal = this.isNewPedal
    )

/**
 * valueOf throws IllegalArgumentException for a stored name that matches no ConnectionType
 * constant, and toInt throws NumberFormatException on a non-numeric key. An empty dictionary comes
 * back as an empty map, so a map stored from null does not read back as null.
 */
fun PedalInfoDBTO.toEntity(): PedalInfo =
    PedalInfo(
        id = this.id,
        name = this.name,
        shortName = this.shortName,
        effectName = this.effectName,
        imageUrl = this.imageUrl,
        smallImageUrl = this.smallImageUrl,
        color = this.color,
        availableConnectionTypes = this.availableConnectionTypes.map { PedalType.ConnectionType.valueOf(it) }.toImmutableList(),
        presetSlotsAmount = this.presetSlotsAmount,
        defaultPresetSlotsName = this.defaultPresetSlotsName.toPersistentList(),
        burnPresetAddressMap = this.burnPresetAddressMap.mapKeys { (k, _) -> k.toInt() }.toImmutableMap(),
        productId = this.productId,
        sortOrder = this.sortOrder,
        isNewPedal = this.isNewPedal
    )

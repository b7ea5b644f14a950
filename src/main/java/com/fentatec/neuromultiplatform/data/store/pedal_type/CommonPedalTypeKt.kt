/*
 * Converts a CommonPedalType into the Realm storage object PedalTypeDBTO, turning immutable
 * collections into Realm lists and dictionaries and connection types into their enum names.
 */
@file:JvmName("CommonPedalTypeKt")

package com.fentatec.neuromultiplatform.data.store.pedal_type

import com.fentatec.neuromultiplatform.data.db.models.PedalTypeDBTO
import io.realm.kotlin.ext.realmDictionaryOf
import io.realm.kotlin.ext.toRealmDictionary
import io.realm.kotlin.ext.toRealmList

fun CommonPedalType.toDBTO(): PedalTypeDBTO {
    // Arguments are positional, so their order must follow PedalTypeDBTO's constructor; editor is
    // not passed, and a null burn map becomes an empty dictionary, so null and empty read back
    // alike.
    return PedalTypeDBTO(
        this@toDBTO.id,
        this@toDBTO.name,
        this@toDBTO.shortName,
        this@toDBTO.effectName,
        this@toDBTO.imageUrl,
        this@toDBTO.smallImageUrl,
        this@toDBTO.color,
        this@toDBTO.availableConnectionTypes
            .map { it.name }
            .toRealmList(),
        this@toDBTO.presetSlotsAmount,
        this@toDBTO.defaultPresetSlotsName
            .toRealmList(),
        // Realm dictionaries need string keys
        this@toDBTO.burnPresetAddressMap?.mapKeys { it.key.toString() }
            ?.toRealmDictionary() ?: realmDictionaryOf(),
        this@toDBTO.productId,
        this@toDBTO.sortOrder,
        this@toDBTO.isNewPedal,
        this@toDBTO.json,
    )
}

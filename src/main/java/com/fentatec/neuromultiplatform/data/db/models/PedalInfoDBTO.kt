/*
 * Stores one pedal's catalog entry in Realm, keyed by a unique id, with names, image links, color,
 * connection types, preset slot defaults and a string-keyed map of integer burn preset addresses.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.ext.realmDictionaryOf
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmDictionary
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

/**
 * Collections use Realm's managed list and dictionary types so Realm can persist them;
 * presetSlotsAmount is the only nullable field.
 */
class PedalInfoDBTO(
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
    var isNewPedal: Boolean
) : RealmObject {
    /**
     * Realm requires a no-argument constructor; this one leaves id blank, so it must be set before
     * saving.
     */
    constructor() : this(
        id = "",
        name = "",
        shortName = "",
        effectName = "",
        imageUrl = "",
        smallImageUrl = "",
        color = "",
        availableConnectionTypes = realmListOf(),
        presetSlotsAmount = null,
        defaultPresetSlotsName = realmListOf(),
        burnPresetAddressMap = realmDictionaryOf(),
        productId = 0,
        sortOrder = 0,
        isNewPedal = false
    )
}

package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.data.db.models.common.isEquals
import io.realm.kotlin.ext.realmDictionaryOf
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmDictionary
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

/**
 * Stored as a Realm object keyed by id, so id must be unique per pedal type.
 */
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
     * Realm needs a no-argument constructor to create instances of this class; these values are
     * only placeholders until real fields are set.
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
     * Compares every stored field, id and json included. List and dictionary fields go through the
     * shared isEquals helper instead of ==. A field added to the class must be added here too, or
     * changes to it go unnoticed.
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

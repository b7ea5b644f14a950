/*
 * Realm-stored record of one library preset, combining its metadata, embedded pedal info,
 * string-keyed numeric parameters, sync and deletion flags, and optional device settings that stay
 * null when unset.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.ext.realmDictionaryOf
import io.realm.kotlin.types.RealmDictionary
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class LibraryPresetDBTO : RealmObject {
    /**
     * Realm requires primary keys to be unique, so two stored presets can never share an id.
     */
    @PrimaryKey
    var id: String = ""
    var name: String = ""
    var description: String? = null
    var pedalInfo: PedalInfoDBTO? = null
    var sampleUrl: String? = null
    var parentId: String = ""
    var createdAt: Long = 0
    var updatedAt: Long = 0
    var updatedTimestamp: Long = 0
    var moveTimestamp: Long = 0
    var effectId = 0
    var effectName: String = ""
    var preset: String = ""
    var presetFileUrl: String? = null
    var instrumentId = 0
    var creatorId: String = ""
    var originalCreatorId: String = ""
    /**
     * Starts as an empty unmanaged dictionary; Realm persists its entries along with the object.
     */
    var paramMap: RealmDictionary<Long> = realmDictionaryOf()
    var synchronized = false
    var isDeleted = false
    var defaultClipId: Int? = null
    var isCabSimEnabled: Boolean? = null
    var inputLevel: Float? = null
}

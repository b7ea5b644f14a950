package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

open class PresetsFolderDBTO : RealmObject {
    /**
     * Realm rejects two objects with the same primary key, so each folder needs a distinct id.
     */
    @PrimaryKey
    var id: String = ""
    var remoteId: String? = null
    var name: String = ""
    var parentId: String = ""
    var createdAt: String = ""
    var updatedTimestamp: Long = 0L
    var moveTimestamp: Long = 0L
    var isDeleted: Boolean = false
}

/*
 * Maps preset folders between the domain PresetFolder and a Realm-persisted record keyed by id.
 * toDBTO copies every stored field into a fresh record, and toEntity copies them back, so only
 * these scalar fields survive a round trip.
 */
package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.domain.entities.PresetFolder
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey
import kotlinx.collections.immutable.persistentListOf

open class PresetsFolderDBTO : RealmObject {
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

/**
 * The fifth argument is always a new empty persistent list, because this record has no field to
 * fill it from.
 */
fun PresetsFolderDBTO.toEntity(): PresetFolder =
    PresetFolder(
        id,
        remoteId,
        name,
        parentId,
        persistentListOf(),
        createdAt,
        updatedTimestamp,
        moveTimestamp,
        isDeleted,
    )

fun PresetFolder.toDBTO(): PresetsFolderDBTO {
    val presetsFolderDBTO = PresetsFolderDBTO()
    presetsFolderDBTO.id = id
    presetsFolderDBTO.remoteId = remoteId
    presetsFolderDBTO.name = name
    presetsFolderDBTO.parentId = parentId
    presetsFolderDBTO.updatedTimestamp = updatedTimestamp
    presetsFolderDBTO.createdAt = createdAt
    presetsFolderDBTO.moveTimestamp = moveTimestamp
    presetsFolderDBTO.isDeleted = isDeleted
    return presetsFolderDBTO
}

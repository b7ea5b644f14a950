package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.domain.entities.PresetFolder
import kotlinx.collections.immutable.persistentListOf

/**
 * The fifth argument is always an empty list on load, since no column holds it.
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

/**
 * That list is never written, so saving drops it. Every other field maps one to one.
 */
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

/*
 * Maps folders between the domain PresetFolder, the shared CommonPresetsFolder and the database
 * PresetsFolderDBTO; domain data reaches storage via toCommon then toDBTO.
 */
package com.fentatec.neuromultiplatform.data.store.preset_folder

import com.fentatec.neuromultiplatform.data.db.models.PresetsFolderDBTO
import com.fentatec.neuromultiplatform.domain.entities.PresetFolder
import kotlinx.datetime.Clock

/**
 * Sets updatedTimestamp to the current whole epoch second, so two calls may differ; the other
 * fields copy across.
 */
fun PresetFolder.toCommon(): CommonPresetsFolder = CommonPresetsFolder(
    localId = id,
    remoteId = remoteId,
    name = name,
    parentId = parentId,
    updatedTimestamp = Clock.System.now().epochSeconds,
    moveTimestamp = moveTimestamp,
    createdAt = createdAt,
    isDeleted = isDeleted,
)

/**
 * Inside apply, bare remoteId and similar names resolve to the new DBTO, so this@toDBTO is needed
 * to read the source fields.
 */
fun CommonPresetsFolder.toDBTO(): PresetsFolderDBTO = PresetsFolderDBTO().apply {
    id = localId
    remoteId = this@toDBTO.remoteId
    name = this@toDBTO.name
    parentId = this@toDBTO.parentId
    updatedTimestamp = this@toDBTO.updatedTimestamp
    createdAt = this@toDBTO.createdAt
    moveTimestamp = this@toDBTO.moveTimestamp
    isDeleted = this@toDBTO.isDeleted
}

fun PresetsFolderDBTO.toCommon(): CommonPresetsFolder = CommonPresetsFolder(
    localId = id,
    remoteId = remoteId,
    name = name,
    parentId = parentId,
    updatedTimestamp = updatedTimestamp,
    moveTimestamp = moveTimestamp,
    createdAt = createdAt,
    isDeleted = isDeleted,
)

/*
 * Converts presets between the domain Preset and the Realm-backed LibraryPresetDBTO. toDBTO copies
 * each field across and also builds a parameter dictionary from the preset's XML text. toEntity
 * rebuilds a Preset from the stored fields, takes the User from the caller, and fills the
 * community-related values with fixed defaults.
 */
package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.data.parse.parseXmlToMap
import com.fentatec.neuromultiplatform.data.parse.toValueMapFromXmlMap
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.community.PresetStatistic
import com.fentatec.neuromultiplatform.domain.entities.community.User
import io.realm.kotlin.ext.toRealmDictionary
import kotlinx.collections.immutable.persistentListOf

fun Preset.toDBTO(): LibraryPresetDBTO {
    val dbto = LibraryPresetDBTO()
    dbto.id = this.id
    dbto.name = this.name
    dbto.pedalInfo = this.pedalInfo.toDBTO()
    dbto.description = this.description
    dbto.createdAt = this.createdAt
    dbto.updatedAt = this.updatedAt
    dbto.sampleUrl = this.sampleUrl
    dbto.parentId = this.parentId
    dbto.effectId = this.effectId
    dbto.instrumentId = this.instrumentId
    dbto.effectName = this.effectName
    dbto.creatorId = this.creatorId
    dbto.moveTimestamp = this.moveTimestamp
    dbto.originalCreatorId = this.originalCreatorId
    // The stored preset XML string is parsed into a map, reduced to a name-to-value map, and then
    // wrapped as a Realm dictionary, so paramMap is always rebuilt from preset on every
    // conversion.
    dbto.paramMap = parseXmlToMap(this.preset).toValueMapFromXmlMap().toRealmDictionary()
    dbto.presetFileUrl = this.presetFileUrl
    dbto.preset = this.preset
    dbto.synchronized = this.synchronized
    dbto.isDeleted = isDeleted
    dbto.defaultClipId = this.defaultClipId
    dbto.isCabSimEnabled = this.isCabSimEnabled
    dbto.inputLevel = this.inputLevel
    return dbto
}

fun LibraryPresetDBTO.toEntity(user: User): Preset? {
    return this.let {
        // If pedalInfo is null, or its conversion yields null, the label return ends let with null
        // and the whole preset conversion returns null.
        val pedalInfo = this.pedalInfo?.toEntity() ?: return@let null
        // Statistics start at zero, the list starts empty, and sampleUrl fills two constructor
        // positions.
        Preset(
            this.id,
            this.name,
            this.description,
            pedalInfo,
            user,
            this.parentId,
            // Falls back to the creator when no original creator is stored
            this.originalCreatorId.ifBlank { creatorId },
            false,
            this.effectId,
            this.effectName,
            this.instrumentId,
            PresetStatistic(0, 0, 0, 0, 0),
            false,
            this.sampleUrl,
            this.sampleUrl,
            persistentListOf(),
            this.createdAt,
            this.updatedAt,
            this.creatorId,
            this.moveTimestamp,
            this.presetFileUrl,
            this.preset,
            this.synchronized,
            isDeleted,
            this.defaultClipId,
            this.isCabSimEnabled,
            this.inputLevel,
        )
    }
}

/*
 * Converts presets between three forms: the domain Preset, the CommonPreset snapshot, and the
 * Realm-backed LibraryPresetDBTO. Preset.toCommon produces a CommonPreset, which
 * CommonPreset.toDBTO then turns into a storage record. LibraryPresetDBTO.toCommon goes the other
 * way, taking the owner from a separately supplied user profile. On the way into the DBTO, the
 * preset's XML string is parsed into a parameter dictionary.
 */
package com.fentatec.neuromultiplatform.data.store.preset

import com.fentatec.neuromultiplatform.data.db.models.LibraryPresetDBTO
import com.fentatec.neuromultiplatform.data.db.models.toDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.data.db.models.UserProfileDBTO
import com.fentatec.neuromultiplatform.data.parse.parseXmlToMap
import com.fentatec.neuromultiplatform.data.parse.toValueMapFromXmlMap
import com.fentatec.neuromultiplatform.domain.entities.PedalInfo
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.community.User
import io.realm.kotlin.ext.toRealmDictionary

/**
 * Immutable snapshot of one preset. The nullable fields (description, sampleUrl, defaultClipId,
 * isCabSimEnabled, inputLevel) may be absent on either side of a conversion.
 */
data class CommonPreset(
    val id: String,
    val name: String,
    val description: String?,
    val pedalInfo: PedalInfo,
    val preset: String,
    val owner: User,
    val parentId: String,
    val effectId: Int,
    val effectName: String,
    val instrumentId: Int,
    val sampleUrl: String?,
    val createdAt: Long,
    val updatedAt: Long,
    val moveTimestamp: Long,
    val creatorID: String,
    val originalCreatorId: String,
    val synchronized: Boolean,
    val isDeleted: Boolean,
    val defaultClipId: Int?,
    val isCabSimEnabled: Boolean?,
    val inputLevel: Float?
)

/**
 * Copies fields one to one, except originalCreatorId. When it is empty, it falls back to
 * creatorId, so originalCreatorId "" with creatorId "u1" yields "u1".
 */
fun Preset.toCommon(): CommonPreset =
    CommonPreset(
        id = id,
        name = name,
        description = description,
        pedalInfo = pedalInfo,
        preset = preset,
        owner = owner,
        parentId = parentId,
        sampleUrl = sampleUrl,
        createdAt = createdAt,
        updatedAt = updatedAt,
        effectId = effectId,
        effectName = effectName,
        instrumentId = instrumentId,
        creatorID = creatorId,
        moveTimestamp = moveTimestamp,
        originalCreatorId = originalCreatorId.ifEmpty {  creatorId },
        synchronized = synchronized,
        isDeleted = isDeleted,
        defaultClipId = defaultClipId,
        isCabSimEnabled = isCabSimEnabled,
        inputLevel = inputLevel
    )

/**
 * Fills a fresh record inside apply. The this@toDBTO label is required because the record has
 * properties of the same names, and a bare id would read the record's own field.
 */
fun CommonPreset.toDBTO(): LibraryPresetDBTO =
    LibraryPresetDBTO().apply {
        id = this@toDBTO.id
        name = this@toDBTO.name
        parentId = this@toDBTO.parentId
        sampleUrl = this@toDBTO.sampleUrl
        description = this@toDBTO.description
        createdAt = this@toDBTO.createdAt
        updatedAt = this@toDBTO.updatedAt
        pedalInfo = this@toDBTO.pedalInfo.toDBTO()
        effectId = this@toDBTO.effectId
        instrumentId = this@toDBTO.instrumentId
        creatorId = this@toDBTO.creatorID
        moveTimestamp = this@toDBTO.moveTimestamp
        preset = this@toDBTO.preset
        originalCreatorId = this@toDBTO.originalCreatorId
        // Derived from the preset XML rather than copied. It is parsed to a map, converted to
        // values, then wrapped as a Realm dictionary. It is rebuilt on every conversion, so it
        // matches the preset string being stored.
        paramMap = parseXmlToMap(this@toDBTO.preset).toValueMapFromXmlMap().toRealmDictionary()
        synchronized = this@toDBTO.synchronized
        isDeleted = this@toDBTO.isDeleted
        defaultClipId = this@toDBTO.defaultClipId
        isCabSimEnabled = this@toDBTO.isCabSimEnabled
        inputLevel = this@toDBTO.inputLevel
    }

/**
 * Returns null when pedalInfo is null or its toEntity yields null. The owner comes from the
 * profile argument, and originalCreatorId is copied without the empty-string fallback used in
 * Preset.toCommon.
 */
fun LibraryPresetDBTO.toCommon(userProfileDBTO: UserProfileDBTO): CommonPreset? {
    return pedalInfo?.toEntity()?.let{
        CommonPreset(
            id = id,
            name = name,
            description = description,
            pedalInfo = it,
            preset = preset,
            owner = userProfileDBTO.toEntity(),
            parentId = parentId,
            sampleUrl = sampleUrl,
            createdAt = createdAt,
            effectId = effectId,
            effectName = effectName,
            instrumentId = instrumentId,
            creatorID = creatorId,
            moveTimestamp = moveTimestamp,
            originalCreatorId = originalCreatorId,
            updatedAt = updatedAt,
            synchronized = synchronized,
            isDeleted = isDeleted,
            defaultClipId = defaultClipId,
            isCabSimEnabled = isCabSimEnabled,
            inputLevel = inputLevel
        )
    }
}

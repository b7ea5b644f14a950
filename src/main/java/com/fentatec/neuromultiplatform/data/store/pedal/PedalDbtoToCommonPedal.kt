/*
 * Rebuilds a domain CommonPedal from a stored PedalDBTO, first assembling its PedalType from the
 * nullable embedded pedal type record. Missing text fields fall back to empty strings, lists to
 * empty persistent lists, sortOrder to 0 and isNewPedal to false, while a missing productId stops
 * the conversion.
 */
package com.fentatec.neuromultiplatform.data.store.pedal

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.domain.entities.PedalType

import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.collections.immutable.toPersistentList

internal fun pedalDbtoToCommonPedal(local: PedalDBTO): CommonPedal {
    val id: String = local.id
    val remoteId: String? = local.remoteId
    val hardwareId: String? = local.hardwareId
    val name: String = local.name

    // Every read goes through ?. because pedalType may be null, so each field takes its fallback
    // rather than failing, except productId below.
    val pedalTypeId = local.pedalType?.id ?: ""
    val pedalTypeName = local.pedalType?.name ?: ""
    val pedalTypeEffectName = local.pedalType?.effectName ?: ""
    val pedalTypeSmallUrl = local.pedalType?.smallImageUrl ?: ""
    val pedalTypeLargeUrl = local.pedalType?.imageUrl ?: ""
    // presetSlotsAmount and burnPresetAddressMap stay null when absent, unlike the other fields;
    // burnPresetAddressMap keys go through toInt, so a non-numeric stored key throws
    // NumberFormatException.
    val presetSlotsAmount = local.pedalType?.presetSlotsAmount
    val defaultPresetSlotsName =
        local.pedalType?.defaultPresetSlotsName?.toPersistentList() ?: persistentListOf()
    // Stored dictionary keys are numeric strings
    val burnPresetAddressMap =
        local.pedalType?.burnPresetAddressMap?.mapKeys { it.key.toInt() }?.toImmutableMap()
    // A null pedalType or null productId throws IllegalArgumentException, so callers converting
    // stored pedals must be ready for it.
    val productId = local.pedalType?.productId
        ?: throw IllegalArgumentException("Pedal.PedalType.productId is null")
    val pedalTypeShortName = local.pedalType?.shortName ?: ""
    val sortOrder = local.pedalType?.sortOrder ?: 0
    val isNewPedal = local.pedalType?.isNewPedal ?: false
    val json = local.pedalType?.json ?: ""
    // Stored connection type names go through ConnectionType.valueOf, which throws
    // IllegalArgumentException for any name that is not an enum constant.
    val pedalType = PedalType(
        id = pedalTypeId,
        name = pedalTypeName,
        shortName = pedalTypeShortName,
        sortOrder = sortOrder,
        isNewPedal = isNewPedal,
        effectName = pedalTypeEffectName,
        smallImageUrl = pedalTypeSmallUrl,
        imageUrl = pedalTypeLargeUrl,
        color = local.pedalType?.color ?: "",
        availableConnectionTypes = local.pedalType?.availableConnectionTypes
            ?.map { PedalType.ConnectionType.valueOf(it) }?.toImmutableList() ?: persistentListOf(),
        productId = productId,
        presetSlotsAmount = presetSlotsAmount,
        defaultPresetSlotsName = defaultPresetSlotsName,
        burnPresetAddressMap = burnPresetAddressMap,
        json = json
    )

    val connected: Boolean = local.connected
    val presetSlots = local.presetSlots.toImmutableList()
    val firmwareVersion: String? = local.firmwareVersion
    val serialNumber: String? = local.serialNumber
    val updatedTimestamp: Long = local.updatedTimestamp
    val creatorId: String = local.creatorId
    val isDeleted: Boolean = local.isDeleted

    return CommonPedal(
        id = id,
        remoteId = remoteId,
        hardwareId = hardwareId,
        name = name,
        creatorId = creatorId,
        pedalType = pedalType,
        connected = connected,
        presetSlots = presetSlots,
        firmwareVersion = firmwareVersion,
        serialNumber = serialNumber,
        updatedTimestamp = updatedTimestamp,
        isDeleted = isDeleted
    )
}

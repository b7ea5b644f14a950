/*
 * Converts a domain Pedal into CommonPedal and a CommonPedal into a Realm PedalDBTO. toCommon
 * rebuilds the pedal type field by field, flattens connection state and null slots, and stamps the
 * current time; toDBTO copies that snapshot into a fresh database object.
 */
package com.fentatec.neuromultiplatform.data.store.pedal

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.data.db.models.toDBTO
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import io.realm.kotlin.ext.toRealmList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.datetime.Clock

/**
 * updatedTimestamp is the conversion time in whole epoch seconds, not a value from the pedal, so
 * converting one Pedal twice a second apart gives copies differing only there.
 */
fun Pedal.toCommon() = CommonPedal(
    id = id,
    remoteId = remoteId,
    hardwareId = hardwareId,
    name = name,
    creatorId = creatorId,
    pedalType = PedalType(
        id = type.id,
        name = type.name,
        shortName = type.shortName,
        sortOrder = type.sortOrder,
        isNewPedal = type.isNewPedal,
        effectName = type.effectName,
        imageUrl = type.imageUrl,
        smallImageUrl = type.smallImageUrl,
        color = type.color,
        productId = type.productId,
        availableConnectionTypes = type.availableConnectionTypes,
        presetSlotsAmount = type.presetSlotsAmount,
        defaultPresetSlotsName = type.defaultPresetSlotsName,
        burnPresetAddressMap = type.burnPresetAddressMap,
        hardwareOptionsReadMessageType = type.hardwareOptionsReadMessageType,
        json = type.json
    ),
    connected = connectionState.isConnected,
    // Empty preset slots are stored as empty strings
    presetSlots = presetSlots.map { it ?: "" }.toImmutableList(),
    firmwareVersion = firmwareVersion,
    serialNumber = serialNumber,
    updatedTimestamp = Clock.System.now().epochSeconds,
    isDeleted = isDeleted
)

/**
 * The this@toDBTO labels are needed because the receiver's properties share names with
 * PedalDBTO's, so a bare id inside apply would assign the field to itself.
 */
fun CommonPedal.toDBTO(): PedalDBTO = PedalDBTO().apply {
    id = this@toDBTO.id
    pedalType = this@toDBTO.pedalType.toDBTO()
    connected = this@toDBTO.connected
    name = this@toDBTO.name
    // Keeps slot order; empty strings are stored as they are.
    presetSlots = this@toDBTO.presetSlots.toRealmList()
    firmwareVersion = this@toDBTO.firmwareVersion
    serialNumber = this@toDBTO.serialNumber
    creatorId = this@toDBTO.creatorId
    updatedTimestamp = this@toDBTO.updatedTimestamp
    remoteId = this@toDBTO.remoteId
    isDeleted = this@toDBTO.isDeleted
}

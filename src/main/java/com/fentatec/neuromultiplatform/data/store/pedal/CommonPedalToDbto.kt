/*
 * Copies a CommonPedal's fields onto a new Realm PedalDBTO, converting the pedal type through
 * toDBTO and the preset slots into a RealmList.
 */
package com.fentatec.neuromultiplatform.data.store.pedal

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.data.db.models.toDBTO

import io.realm.kotlin.ext.toRealmList

internal fun commonPedalToDbto(output: CommonPedal): PedalDBTO {
    return PedalDBTO().apply {
        id = output.id
        pedalType = output.pedalType.toDBTO()
        connected = output.connected
        name = output.name
        presetSlots = output.presetSlots.toRealmList()
        firmwareVersion = output.firmwareVersion
        serialNumber = output.serialNumber
        creatorId = output.creatorId
        updatedTimestamp = output.updatedTimestamp
        isDeleted = output.isDeleted
    }
}

/*
 * Realm-stored pedal record, keyed by a string id, whose update method copies another record's
 * type, state, preset, firmware and TRS fields onto this instance and returns it.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

@Suppress("PropertyName", "UnnecessaryVariable")
class PedalDBTO : RealmObject {
    @PrimaryKey
    var id: String = ""
    var remoteId: String? = null
    var hardwareId: String? = null
    var name: String = ""
    var creatorId: String = ""
    var pedalType: PedalTypeDBTO? = null
    var connected: Boolean = false
    var presetSlots: RealmList<String> = realmListOf()
    /**
     * These two fields are nullable but start as empty strings, so they are null only when set to
     * null.
     */
    var firmwareVersion: String? = ""
    var serialNumber: String? = ""
    var updatedTimestamp: Long = 0L
    var trsChannelInvert: Boolean = false
    var trsPhaseInvert: Boolean = false
    var trsVolume: Float = 1.0f
    var isDeleted: Boolean = false

    /**
     * id, remoteId, hardwareId and creatorId are left as they are. If this object is managed by
     * Realm, the assignments need an open write transaction.
     */
    fun update(pedal: PedalDBTO): PedalDBTO {
        return this.apply {
            pedalType = pedal.pedalType
            connected = pedal.connected
            name = pedal.name
            presetSlots = pedal.presetSlots
            firmwareVersion = pedal.firmwareVersion
            serialNumber = pedal.serialNumber
            trsPhaseInvert = pedal.trsPhaseInvert
            trsChannelInvert = pedal.trsChannelInvert
            trsVolume = pedal.trsVolume
            // The timestamp is taken from the source record, not set to the current time here.
            updatedTimestamp = pedal.updatedTimestamp
            isDeleted = pedal.isDeleted
        }
    }
}

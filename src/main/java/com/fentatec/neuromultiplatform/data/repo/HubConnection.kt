/*
 * Bundles one connected hub with its wired-device handles, API, editor and pedal list. It defines
 * equality and hashing by hand, so two instances match on identity fields even when their handles
 * differ.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection

/**
 * As a data class it still gets generated copy, toString and componentN functions, which cover
 * every constructor property, handles included.
 */
data class HubConnection (
    val hubId: String,
    val hub: Hub,
    val pedalType: PedalType,
    val wiredDeviceId: String,
    val wiredDevice : WiredDevice,
    val wiredDeviceConnection : WiredDeviceConnection,
    val hubApi: HubApi,
    var connectedPedals: List<PedalConnection>,
    val editor: NewEditor? = null,
) {
    // Ignores the device, connection and API handles; connected pedals are compared by identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class must match, so an instance of a subclass never equals a base
        // instance.
        if (other == null || javaClass != other.javaClass) return false
        other as HubConnection
        if (hubId != other.hubId) return false
        if (hub != other.hub) return false
        if (pedalType != other.pedalType) return false
        if (wiredDeviceId != other.wiredDeviceId) return false
        // Two connections holding equal but separately built pedal lists are unequal here.
        if (connectedPedals !== other.connectedPedals) return false
        if (editor != other.editor) return false
        return true
    }

    // Uses only fields that equals compares; connected pedals are left out since they can be reassigned.
    override fun hashCode(): Int {
        // Each step multiplies by 31 before adding the next field's hash, so field order changes
        // the result.
        var result = hubId.hashCode()
        result = 31 * result + hub.hashCode()
        result = 31 * result + pedalType.hashCode()
        result = 31 * result + wiredDeviceId.hashCode()
        // A null editor adds 0, matching equals, which treats two null editors as equal.
        result = 31 * result + (editor?.hashCode() ?: 0)
        return result
    }
}

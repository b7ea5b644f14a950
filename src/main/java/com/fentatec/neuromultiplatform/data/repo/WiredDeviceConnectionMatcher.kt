/*
 * Predicate that is true for a pedal connection whose wiredDeviceId equals the id of the given
 * wired device, suitable for find or filter over connections.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice

class WiredDeviceConnectionMatcher(
    private val wiredDevice: WiredDevice,
) : Function1<PedalConnection, Boolean> {
    override operator fun invoke(pedalConnection: PedalConnection): Boolean {
        return wiredDevice.id == pedalConnection.wiredDeviceId
    }
}

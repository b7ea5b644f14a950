/*
 * Orders pedal connections so those whose wired device is connected come first; passing b before a
 * to compareValues reverses Boolean's false-before-true order.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlin.comparisons.compareValues

class ConnectedDescendingComparator<T> : Comparator<PedalConnection> {
    override fun compare(
        a: PedalConnection,
        b: PedalConnection,
    ): Int =
        compareValues(b.wiredDeviceConnection.isConnected, a.wiredDeviceConnection.isConnected)
}

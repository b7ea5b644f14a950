/*
 * Merges a stored pedal, possibly null, with the list of currently connected pedals to yield that
 * pedal with its connection state set.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.PersistentList

class ConnectionStateCombiner(
    private val pedalId: String,
) : Function2<Pedal?, PersistentList<Pedal>, Pedal?> {
    override operator fun invoke(
        pedal: Pedal?,
        connected: PersistentList<Pedal>,
    ): Pedal? {
        // Matches either a connected pedal with the stored pedal's id, or a hosted device whose id
        // equals pedalId.
        val connectedPedal =
            connected.firstOrNull {
                it.id == pedal?.id ||
                        (it.id == pedalId && it.isHostedDevice)
            }

        // Example: with pedal null and a hosted device with id pedalId connected, the result is
        // that device marked Connected; with no match, a null pedal stays null.
        return if (connectedPedal != null) {
            pedal?.copy(
                connectionState = Pedal.ConnectionState.Connected,
            ) ?: connectedPedal.copy(
                connectionState = Pedal.ConnectionState.Connected,
            )
        } else {
            pedal?.copy(
                connectionState = Pedal.ConnectionState.Disconnected,
            )
        }
    }
}

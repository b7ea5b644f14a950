/*
 * Maps a pedal to a copy marked Disconnected, leaving every other field unchanged.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal

internal object DisconnectedPedalMapper : (Pedal) -> Pedal {
    override fun invoke(pedal: Pedal) = pedal.copy(connectionState = Pedal.ConnectionState.Disconnected)
}

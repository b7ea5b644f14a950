/*
 * Stateless singleton that maps a pedal to a copy marked Connected, keeping its other fields.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal

object PedalConnectedCopier : Function1<Pedal, Pedal> {
    override operator fun invoke(pedal: Pedal): Pedal {
        return pedal.copy(
            connectionState = Pedal.ConnectionState.Connected,
        )
    }
}

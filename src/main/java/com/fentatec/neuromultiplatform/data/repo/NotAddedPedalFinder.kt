/*
 * Returns the first connected pedal whose id is missing from the added pedals, or null when all
 * connected pedals are already added or the list is empty; each candidate scans addedPedals in
 * full.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.PersistentList

class NotAddedPedalFinder {
    operator fun invoke(
        connectedPedals: PersistentList<Pedal>,
        addedPedals: ImmutableList<Pedal>,
    ): Pedal? =
        connectedPedals
            .filterNot { connectedPedal ->
                addedPedals.any { it.id == connectedPedal.id }
            }.firstOrNull()
}

/*
 * Turns each database snapshot of pedal records into a list of domain pedals and emits it once per
 * snapshot, so the wrapped collector sees one list for every upstream list.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.FlowCollector

class PedalsByUserIdMapCollector(
    private val downstream: FlowCollector<ImmutableList<Pedal>>
) : FlowCollector<ImmutableList<PedalDBTO>> {
    /**
     * Deleted records are dropped before sorting, and records whose toEntity result is null are
     * dropped after sorting.
     */
    override suspend fun emit(value: ImmutableList<PedalDBTO>) {
        // Non-deleted pedals, most recently updated first, ties broken by connection state
        val pedals = value
            .filter { !it.isDeleted }
            .sortedWith(ThenByConnectedComparator(PedalsByUpdatedDescComparator()))
            .mapNotNull { it.toEntity() }
            .toImmutableList()

        // An empty list is still emitted when every record was deleted or could not be mapped.
        downstream.emit(pedals)
    }
}

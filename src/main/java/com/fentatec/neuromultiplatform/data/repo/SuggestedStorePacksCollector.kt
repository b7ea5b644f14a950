/*
 * Filters a stream of pack-list states for one pedal product. Each value is cast to a DataState of
 * packs, and Loading and Error pass through unchanged. Success lists are narrowed to the packs
 * whose pedals include pedalProductId, and the result goes to the downstream collector.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.FlowCollector

class SuggestedStorePacksCollector<T> (
    private val downstream: FlowCollector<DataState<ImmutableList<Pack>>>,
    private val pedalProductId: Int
):
    FlowCollector<T> {
    override suspend fun emit (value: T) {
        // The cast to DataState is unchecked; a value that is not a DataState throws
        // ClassCastException here.
        val state = value as DataState<ImmutableList<Pack>>
        val updatedValue = when(state){
            is DataState.Error -> state
            is DataState.Loading -> state
            is DataState.Success -> {
                // Keep only the packs that list the given pedal product
                val filteredPacks = state.value.filter { it.pedals.any { pedal
                    -> pedal == pedalProductId} }
                // With pedalProductId 3, a pack listing pedals [1, 3] is kept and one listing [2]
                // is dropped, keeping the original order.
                DataState.Success(filteredPacks.toImmutableList())
            }
        }
        downstream.emit(updatedValue)
    }
}

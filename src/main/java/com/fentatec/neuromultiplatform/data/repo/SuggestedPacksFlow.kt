/*
 * Provides suggested packs for one pack as a flow built on a pack-list flow. Suggestions are
 * recomputed by SuggestedPacksCollector on every source emission.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SuggestedPacksFlow(
  private val source: Flow<DataState<ImmutableList<Pack>>>,
  private val pack: Pack,
) : Flow<DataState<ImmutableList<Pack>>> {

  override suspend fun collect(collector: FlowCollector<DataState<ImmutableList<Pack>>>) {
    // The pack given at construction is used for every collection. Only the source list varies
    // between emissions.
    source.collect(SuggestedPacksCollector(collector, pack))
  }
}

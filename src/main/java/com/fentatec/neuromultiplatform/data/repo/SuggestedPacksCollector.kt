/*
 * Turns each pack-list state into a list of suggestions related to a given pack. Error and Loading
 * pass through unchanged, and the result goes to a downstream collector.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.FlowCollector

internal class SuggestedPacksCollector<T>(
  private val downstream: FlowCollector<T>,
  private val pack: Pack
) : FlowCollector<DataState<ImmutableList<Pack>>> {

  override suspend fun emit(value: DataState<ImmutableList<Pack>>) {
    // Source order decides which candidates survive the limit. If seven packs match, only the
    // first five in list order are kept. The pack itself is excluded by id even though it shares
    // its own pedals.
    val transformed: DataState<ImmutableList<Pack>> =
      when (value) {
        is DataState.Error -> value
        is DataState.Loading -> value
        is DataState.Success -> {
          // The sets are rebuilt on each Success, so each candidate's checks are set lookups
          // rather than list scans.
          val currentPedals = pack.pedals.toSet()
          val currentAuthors = pack.creators.toSet()
          // Other packs sharing a pedal or a creator with this one, at most five.
          DataState.Success(
            value.value
              .filter { candidate -> candidate.id != pack.id }
              .filter { candidate ->
                candidate.pedals.any { it in currentPedals } ||
                  candidate.creators.any { it in currentAuthors }
              }
              .take(5)
              .toImmutableList()
          )
        }
      }
    // T is erased, so this cast is not checked at runtime. SuggestedPacksFlow passes a collector
    // typed for the same DataState<ImmutableList<Pack>>.
    @Suppress("UNCHECKED_CAST")
    downstream.emit(transformed as T)
  }
}

/*
 * Keeps only the packs a user can see in a successful pack list, and passes Error and Loading
 * states through unchanged.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * A pack stays if it has no pedals or if any of its pedal ids is in visibleProductIds. For
 * example, pedals [3, 7] with visible {7} keeps the pack, but an empty set drops it. List order is
 * preserved.
 */
public suspend fun filterVisiblePacks(
  state: DataState<ImmutableList<Pack>>,
  visibleProductIds: Set<Int>
): DataState<ImmutableList<Pack>> =
  when (state) {
    is DataState.Error -> state
    is DataState.Loading -> state
    is DataState.Success -> {
      // Packs without pedals are always visible.
      DataState.Success(
        state.value
          .filter { it.pedals.isEmpty() || it.pedals.any { pedal -> pedal in visibleProductIds } }
          .toImmutableList())
    }
  }

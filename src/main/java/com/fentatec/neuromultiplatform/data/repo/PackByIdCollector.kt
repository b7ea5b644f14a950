/*
 * Turns a stream of pack-list states into states for one pack found by id, and forwards each
 * converted state to a downstream collector.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.FlowCollector

internal class PackByIdCollector<T>(
  private val downstream: FlowCollector<T>,
  private val packId: String
) : FlowCollector<DataState<ImmutableList<Pack>>> {

  override suspend fun emit(value: DataState<ImmutableList<Pack>>) {
    // A Success with no matching id becomes Success(null), not an Error. If ids repeat, the first
    // pack in list order wins.
    val transformed: DataState<Pack?> =
      when (value) {
        is DataState.Error -> DataState.Error(value.error)
        is DataState.Loading -> DataState.Loading
        is DataState.Success ->
          DataState.Success(value.value.firstOrNull { it.id == packId })
      }
    // T is erased, so this cast is not checked at runtime. PackByIdFlow passes a collector typed
    // for DataState<Pack?>, which matches transformed.
    @Suppress("UNCHECKED_CAST")
    downstream.emit(transformed as T)
  }
}

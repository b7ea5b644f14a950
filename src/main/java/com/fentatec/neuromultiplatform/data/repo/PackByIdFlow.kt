/*
 * Exposes one pack, found by id, as a flow built on a pack-list flow. Each collection subscribes
 * to the source and sends its emissions through PackByIdCollector.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PackByIdFlow(
  private val source: Flow<DataState<ImmutableList<Pack>>>,
  private val packId: String
) : Flow<DataState<Pack?>> {

  override suspend fun collect(collector: FlowCollector<DataState<Pack?>>) {
    // Nothing runs until collect is called. The call suspends until the source flow completes.
    source.collect(PackByIdCollector(collector, packId))
  }
}

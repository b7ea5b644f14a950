/*
 * Wraps a source flow of pack states so that collecting it passes every state through a
 * SuggestedStorePacksCollector filtering on pedalProductId.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SuggestedStorePacksFlow (
    private val source: Flow<DataState<ImmutableList<Pack>>>,
    private val pedalProductId: Int): Flow<DataState<ImmutableList<Pack>>> {

    override suspend fun collect (collector: FlowCollector<DataState<ImmutableList<Pack>>>) {
        // Nothing runs until collect is called, and each call collects the source anew.
        source.collect(
            SuggestedStorePacksCollector(collector, pedalProductId)
        )
    }
}

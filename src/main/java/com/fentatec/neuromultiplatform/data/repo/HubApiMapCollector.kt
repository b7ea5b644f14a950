/*
 * Turns each emitted list of hub connections into a persistent map from hubId to hubApi and emits
 * that map downstream once per upstream list.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.flow.FlowCollector

class HubApiMapCollector(
    private val downstream: FlowCollector<PersistentMap<String, HubApi>>
) : FlowCollector<List<HubConnection>> {
    override suspend fun emit(value: List<HubConnection>) {
        value
            .associate {
                // If two connections share a hubId, the one later in the list wins.
                it.hubId to it.hubApi
            }
            .toPersistentMap()
            .let {
                downstream.emit(it)
            }
    }

}

/*
 * Turns each emitted list of pedal connections into a persistent map from pedalId to pedalApi and
 * emits it downstream once per upstream list; an empty list gives an empty map.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.flow.FlowCollector

class PedalApiMapCollector(
    private val downstream: FlowCollector<PersistentMap<String, PedalApi>>
) : FlowCollector<List<PedalConnection>> {
    override suspend fun emit(value: List<PedalConnection>) {
        value
            .associate {
                // A repeated pedalId keeps the last connection's api.
                it.pedalId to it.pedalApi
            }
            .toPersistentMap()
            .let {
                downstream.emit(it)
            }
    }

}

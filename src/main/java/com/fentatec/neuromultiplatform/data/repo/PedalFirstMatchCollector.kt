package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.FlowCollector

class PedalFirstMatchCollector(
    private val downstream: FlowCollector<Pedal?>,
    private val condition: (Pedal) -> Boolean,
): FlowCollector<ImmutableList<Pedal>?> {
    override suspend fun emit(value: ImmutableList<Pedal>?) {
        // firstOrNull yields null when nothing matches, including an empty list; a
        // null list yields null.
        downstream.emit(
            value?.firstOrNull(condition)
        )
    }
}

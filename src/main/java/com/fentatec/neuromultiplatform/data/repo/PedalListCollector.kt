/*
 * Passes each emitted pedal list to the wrapped downstream collector without changing it, so the
 * downstream sees the same values in the same order.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.FlowCollector

internal class PedalListCollector<T>(private val downstream: FlowCollector<ImmutableList<Pedal>>): FlowCollector<ImmutableList<Pedal>> {
    override suspend fun emit(value: ImmutableList<Pedal>) {
        downstream.emit(value)
    }
}

/*
 * Passes each emitted list of wired devices through filterPedals and forwards the result to
 * downstream, so downstream sees only the filtered list.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import kotlinx.coroutines.flow.FlowCollector

class PedalFilterCollector(
    private val downstream: FlowCollector<List<WiredDevice>>
) : FlowCollector<List<WiredDevice>> {
    override suspend fun emit(value: List<WiredDevice>) {
        downstream.emit(
            value.filterPedals()
        )
    }
}

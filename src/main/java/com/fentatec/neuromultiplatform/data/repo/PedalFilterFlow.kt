package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/*
Transform-Class that passes every emitted list of WiredDevices through filterPedals
 */
class PedalFilterFlow(
    private val upstream: Flow<List<WiredDevice>>
) : Flow<List<WiredDevice>> {
    /**
     * Cold flow: each collection wraps its own collector, so filtering runs per emission and
     * shares no state.
     */
    override suspend fun collect(collector: FlowCollector<List<WiredDevice>>) {
        upstream.collect(PedalFilterCollector(collector))
    }
}

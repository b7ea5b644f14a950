package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each upstream count to whether it has reached the trigger threshold.
class ThresholdFlow(
    private val upstream: Flow<Number>,
    private val trigger: RateAppTrigger
) : Flow<Boolean> {

    /**
     * Each collect starts a fresh upstream collection; every value maps one-to-one, repeats
     * included.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(ThresholdFlowCollector(collector, trigger))

}

/*
 * Turns each incoming count into a yes/no signal that is true once the count reaches the trigger's
 * threshold.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.FlowCollector

class ThresholdFlowCollector(
    private val downstream: FlowCollector<Boolean>,
    private val trigger: RateAppTrigger
) : FlowCollector<Number> {

    override suspend fun emit(value: Number) {
        // toInt() drops any fraction, so with a threshold of 3 a value of 2.9 emits false and 3
        // emits true.
        downstream.emit(value.toInt() >= trigger.triggerThreshold)
    }
}

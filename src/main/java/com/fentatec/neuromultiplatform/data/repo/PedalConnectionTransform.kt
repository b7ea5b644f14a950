package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Suspends until flow completes, routing every value through one PedalConnectionFirstMatchCollector bound to
 * pedalId.
 */
suspend fun FlowCollector<PedalConnection>.transformPedalConnection(
    flow: Flow<List<PedalConnection>>,
    pedalId: String
) {
    val collector = PedalConnectionFirstMatchCollector(this, pedalId)
    flow.collect(collector)
}

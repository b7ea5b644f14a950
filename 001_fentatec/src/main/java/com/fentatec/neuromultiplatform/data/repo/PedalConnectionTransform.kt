package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Suspends until flow completes, routing every value through one PedalConnectionCollector bound to
 * pedalId.
 */
suspend fun <T> FlowCollector<PedalConnection>.transformPedalConnection(
    flow: Flow<T>,
    pedalId: String
) {
    val collector = PedalConnectionCollector(this, pedalId)
    flow.collect(collector)
}

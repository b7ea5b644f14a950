package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits null when the source flow completes without emitting a pedal (onEmpty).
 */
internal suspend fun FlowCollector<Pedal?>.emitEmpty() {
    // Downstream cannot tell this null from a null mapped value.
    emit(null)
}

/*
 * Top-level helpers that send analytics events through a new SendAnalyticsEventUseCase on each
 * call, either bare or with parameters converted into a JSON object keyed by each parameter's
 * paramName; setAnalyticsProperty does nothing.
 */
package com.fentatec.neuromultiplatform.infrastructure.analytics

import com.fentatec.neuromultiplatform.domain.usecases.mixpanel.SendAnalyticsEventUseCase
import com.fentatec.neuromultiplatform.infrastructure.events.AnalyticsEventBase
import com.fentatec.neuromultiplatform.infrastructure.events.AnalyticsParameter
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun logAnalyticsEvent(event: AnalyticsEventBase, params: Map<AnalyticsParameter, Any>) {
    SendAnalyticsEventUseCase().execute(
        event,
        buildJsonObject {
            // Only String, Number and Boolean values become JSON primitives; any other type throws
            // IllegalStateException while the object is built, so execute is never called. Two
            // keys sharing a paramName leave the later value.
            params.forEach { (key, value) ->
                when (value) {
                    is String -> put(key.paramName, value)
                    is Number -> put(key.paramName, value)
                    is Boolean -> put(key.paramName, value)
                    else -> error("Unsupported analytics parameter type: ${value::class}")
                }
            }
        }
    )
}

fun logAnalyticsEvent(event: AnalyticsEventBase) {
    SendAnalyticsEventUseCase().execute(event)
}

// Intentionally a no-op
fun setAnalyticsProperty(property: AnalyticsParameter, value: AnalyticsParameter) {
}

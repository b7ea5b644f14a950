package com.fentatec.neuromultiplatform.infrastructure.events

/** paramName is the key sent to the analytics service. */
enum class AnalyticsParameter(val paramName: String) {
    PEDAL("pedal"),
    GUEST("guest"),
    USER("user"),
}

/*
 * Analytics events each expose the event name they are reported under.
 */
package com.fentatec.neuromultiplatform.infrastructure.events

interface AnalyticsEventBase {
    val eventName: String
}

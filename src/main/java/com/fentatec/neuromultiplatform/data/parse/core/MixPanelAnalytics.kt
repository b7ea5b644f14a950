/*
 * Sends analytics events and profile properties to the API, one call per batch. Neither method
 * uses the inherited ParseApiWrapper helpers, so exceptions from the API reach the caller
 * unwrapped.
 */
package com.fentatec.neuromultiplatform.data.parse.core

import com.fentatec.neuromultiplatform.data.parse.endpoint.MixPanelAnalyticsApi
import com.fentatec.neuromultiplatform.data.parse.entity.MixPanelEvent
import com.fentatec.neuromultiplatform.data.parse.entity.MixPanelProfile

class MixPanelAnalytics(
    private val mixPanelAnalyticsApi: MixPanelAnalyticsApi,
    parseSessionTokenStorage: ParseSessionTokenStorage
) :
    ParseApiWrapper(parseSessionTokenStorage) {

    suspend fun sendEvent(events: List<MixPanelEvent>) {
        mixPanelAnalyticsApi.logEvent(events)
    }

    suspend fun setProperty(properties: List<MixPanelProfile>) {
        mixPanelAnalyticsApi.setProperty(properties)
    }

}

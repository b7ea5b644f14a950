/*
 * Declares two suspend calls that each send a whole list, of events or of profiles, and return
 * nothing.
 */
package com.fentatec.neuromultiplatform.data.parse.endpoint

import com.fentatec.neuromultiplatform.data.parse.entity.MixPanelEvent
import com.fentatec.neuromultiplatform.data.parse.entity.MixPanelProfile

interface MixPanelAnalyticsApi {
    suspend fun logEvent(body: List<MixPanelEvent>)
    suspend fun setProperty(body: List<MixPanelProfile>)
}

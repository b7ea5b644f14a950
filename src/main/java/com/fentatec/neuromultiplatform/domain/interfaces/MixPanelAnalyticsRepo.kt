/*
 * Analytics contract: sends Event records and reports app start and finish.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.data.parse.entity.Event

interface MixPanelAnalyticsRepo {
    fun sendAnalyticsEvent(event: Event)
    suspend fun appStarted()
    suspend fun appFinished(method: String)
}

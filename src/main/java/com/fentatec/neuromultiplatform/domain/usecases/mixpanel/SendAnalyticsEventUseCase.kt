/*
 * Forwards an analytics event to the MixPanel repository by building an Event from the event's
 * name and optional JSON params.
 */
package com.fentatec.neuromultiplatform.domain.usecases.mixpanel

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.parse.entity.Event
import com.fentatec.neuromultiplatform.domain.interfaces.MixPanelAnalyticsRepo
import com.fentatec.neuromultiplatform.infrastructure.events.AnalyticsEventBase
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SendAnalyticsEventUseCase : KoinComponent {

    private val mixPanelAnalyticsRepo: MixPanelAnalyticsRepo = get()

    /**
     * Not a suspend function; only eventName is read from event, and params stays null unless the
     * caller passes one.
     */
    @NativeCoroutines
    fun execute(
        event: AnalyticsEventBase,
        params: JsonObject? = null
    ) = mixPanelAnalyticsRepo.sendAnalyticsEvent(Event(event.eventName,params))
}

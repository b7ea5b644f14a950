/*
 * Runs the library against an analytics HTTP endpoint and checks what reached it. Each test starts
 * the library, logs in, calls the session-start, event and session-end use cases, then polls the
 * endpoint's record through received, which keeps only items matching this run's device or user
 * id. Koin is stopped after every test, so each startLibrary call builds a fresh container.
 */
package com.fentatec.neuromultiplatform.domain.usecases.mixpanel

import com.fentatec.neuromultiplatform.common.analyticsPlatformApiKey
import com.fentatec.neuromultiplatform.data.parse.backendSetting
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetAppSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.LogInAfterAnonymousSignInUseCase
import com.fentatec.neuromultiplatform.infrastructure.events.AnalyticsEvent
import com.fentatec.neuromultiplatform.infrastructure.events.ScreenAnalyticsEvent
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.koin.core.context.stopKoin
import java.net.URI
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class AnalyticsJobTest {
    @AfterTest
    fun stop() = stopKoin()

    /** The items the analytics stand-in got at [endpoint] whose properties have [key] = [value]. */
    private suspend fun received(endpoint: String, key: String, value: String, count: Int): List<JsonObject> {
        // The base URL comes from the NEURO_ANALYTICS_URL backend setting, and the query selects
        // the record of one endpoint, such as track or engage.
        val url = backendSetting("NEURO_ANALYTICS_URL", "") + "received?endpoint=$endpoint"
        // Up to 50 polls with 200 ms pauses, so items may arrive about ten seconds late before the
        // helper gives up.
        repeat(50) {
            val items = Json.parseToJsonElement(URI(url).toURL().readText()).jsonArray.map { it.jsonObject["body"]!!.jsonObject }
                .filter { (it["properties"] ?: it)?.jsonObject?.get(key)?.jsonPrimitive?.content == value }
            // Returns once at least count items match, so more than count may come back; callers
            // using single() need exactly one.
            if (items.size >= count) return items
            delay(200)
        }
        error("the analytics stand-in got fewer than $count items at $endpoint")
    }

    /**
     * Reads a field from the nested properties object when present and from the item itself
     * otherwise, so one helper serves both track items and the engage profile items checked below.
     */
    private fun JsonObject.text(key: String) = (this["properties"] ?: this).jsonObject[key]?.jsonPrimitive?.content

    @Test
    fun `a guest session's start, events, screens and end reach the analytics service`() = runBlocking {
        startLibrary()
        assertIs<Result.Success<Unit>>(GuestLogInUseCase().execute())
        // The device id from app settings is what ties the received items to this run.
        val deviceId = GetAppSettingsUseCase().execute().first().deviceId!!
        SetMixPanelAppSessionStartUseCase().execute()
        val send = SendAnalyticsEventUseCase()
        send.execute(AnalyticsEvent.PRESET_SAVED, buildJsonObject { put("preset_name", "Clean") })
        send.execute(ScreenAnalyticsEvent.PEDALS_SCREEN)
        // The pauses let time pass between screen calls; the PedalsScreen item is later checked
        // for a duration.
        delay(300)
        send.execute(ScreenAnalyticsEvent.PEDALS_SCREEN) // the same screen again: not a new visit
        delay(300)
        send.execute(ScreenAnalyticsEvent.PRESETS_LIBRARY_SCREEN)
        delay(300)
        SetMixPanelAppSessionEndUseCase().execute()

        // associateBy keys the five expected items by event name and keeps the last item for a
        // repeated name.
        val events = received("track", "\$device_id", deviceId, 5).associateBy { it["event"]!!.jsonPrimitive.content }
        assertEquals(setOf("app_start", "PresetSaved", "PedalsScreen", "PresetsLibraryScreen", "app_close"), events.keys)
        // Every item of the guest session carries the project token and role guest and has no user
        // id.
        for (event in events.values) {
            assertEquals(analyticsPlatformApiKey, event.text("token"))
            assertEquals("guest", event.text("role"))
            assertNull(event.text("\$user_id"))
        }
        assertNotNull(events["app_start"]!!.text("time"))
        assertEquals("Clean", events["PresetSaved"]!!.text("preset_name"))
        assertNotNull(events["PedalsScreen"]!!.text("duration"))
        assertEquals("user_closed", events["app_close"]!!.text("method"))
    }

    @Test
    fun `a signed-in user's session start sets the user's profile and carries the user id`() = runBlocking {
        startLibrary()
        GuestLogInUseCase().execute()
        // Logging in after the guest session switches to the named account, so the start item
        // should carry a user id and role user.
        assertIs<Result.Success<String>>(LogInAfterAnonymousSignInUseCase().execute("standin_artist", "artist-password"))
        val deviceId = GetAppSettingsUseCase().execute().first().deviceId!!
        SetMixPanelAppSessionStartUseCase().execute()

        val start = received("track", "\$device_id", deviceId, 1).single()
        val userId = assertNotNull(start.text("\$user_id"))
        assertEquals("user", start.text("role"))
        // The profile update is found by the user id read from the start item; last() takes the
        // latest recorded for that user.
        val profile = received("engage", "\$distinct_id", userId, 1).last()
        assertEquals(analyticsPlatformApiKey, profile.text("\$token"))
        assertEquals("standin_artist", profile["\$set"]!!.jsonObject["\$name"]!!.jsonPrimitive.content)
    }
}

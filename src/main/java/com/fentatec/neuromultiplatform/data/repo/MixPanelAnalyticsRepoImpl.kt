/*
 * Sends analytics to MixPanel through the injected MixPanelAnalytics client, adding device,
 * platform, location, role and user fields to every event. Screen events are not sent when they
 * arrive. Each one replaces the current screen kept under a mutex, and the screen it replaces is
 * then reported with how long it was shown. The user and device id come from flows that are
 * collected eagerly, and events are dropped while either is still null. appStarted clears the
 * screen state, pushes the profile and sends app_start; appFinished closes the open screen and
 * then sends app_close with the session length.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.app.PlatformType
import com.fentatec.neuromultiplatform.app.platform
import com.fentatec.neuromultiplatform.common.analyticsPlatformApiKey
import com.fentatec.neuromultiplatform.common.getUserGeoInfo
import com.fentatec.neuromultiplatform.data.parse.core.MixPanelAnalytics
import com.fentatec.neuromultiplatform.data.parse.entity.Event
import com.fentatec.neuromultiplatform.data.parse.entity.MixPanelEvent
import com.fentatec.neuromultiplatform.data.parse.entity.MixPanelProfile
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.interfaces.MixPanelAnalyticsRepo
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetAppSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.user.GetDeviceIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.user.GetUserFlowUseCase
import com.fentatec.neuromultiplatform.infrastructure.events.AnalyticsParameter
import com.fentatec.neuromultiplatform.infrastructure.events.ScreenAnalyticsEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MixPanelAnalyticsRepoImpl : MixPanelAnalyticsRepo, KoinComponent {

    private val mixPanelAnalytics: MixPanelAnalytics = get()

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Guards currentScreen, screenStartTime and currentParameters so a screen, its start time and
     * its parameters are always read and replaced together; appStartTime is not guarded by it.
     */
    private val screenEventMutex = Mutex()
    private var screenStartTime: Instant? = null
    private var currentScreen: String? = null
    private var appStartTime: Instant = Clock.System.now()
    private var currentParameters: JsonObject? = null
    /**
     * Collection starts at construction in a new IO scope, and the value stays null until the
     * first emission, so any event sent before that is dropped by the null checks below.
     */
    private val currentUser: StateFlow<User?> = GetUserFlowUseCase().execute()
        .stateIn(CoroutineScope(ioDispatcher), SharingStarted.Eagerly, null)
    private val deviceId = GetDeviceIdUseCase().execute()
        .stateIn(CoroutineScope(ioDispatcher), SharingStarted.Eagerly, null)

    /**
     * Returns at once; the work runs in a coroutine launched by sendEvent.
     */
    override fun sendAnalyticsEvent(event: Event) {
        sendEvent(event)
    }

    override suspend fun appStarted() {
        // The reset comes only after the 5000 ms wait, so a screen entered during that wait is
        // cleared from state without ever being reported.
        delay(5000)
        screenEventMutex.withLock {
            currentScreen = null
            screenStartTime = null
            currentParameters = null
        }

        // runCatching is inline, so the return leaves appStarted itself: a non-guest with no
        // loaded user gets no app_start and appStartTime keeps its old value. Exceptions from
        // building or pushing the profile are swallowed here.
        runCatching {
            if (isGuest().not()) {
                val properties = getProfileProperties() ?: return
                mixPanelAnalytics.setProperty(listOf(properties))
            }
        }
        trackEvent("app_start", null)
        // Set after app_start is sent; if appStarted never completes, session length counts from
        // construction.
        appStartTime = Clock.System.now()
    }

    override suspend fun appFinished(method: String) {
        // The open screen is reported with its duration before app_close, and the state is left
        // empty.
        trackScreenExit()
        // Duration.toString gives text such as "1m 30s" for 90 seconds, and that text is sent as
        // is.
        val duration = Clock.System.now() - appStartTime
        val properties = buildJsonObject {
            put("method", method)
            put("session_duration", duration.toString())
        }
        trackEvent("app_close", properties)
    }

    private fun sendEvent(event: Event) {
        // Each call gets its own scope and all failures are swallowed, so two events sent back to
        // back may be handled in either order.
        CoroutineScope(ioDispatcher).launch {
            runCatching {
                if (ScreenAnalyticsEvent.isScreenEvent(event.name)) {
                    handleScreenEvent(event)
                } else {
                    sendRegularEvent(event)
                }
            }
        }
    }

    private suspend fun handleScreenEvent(event: Event) {
        var previousScreen: String? = null
        var startTime: Instant? = null
        var previousParameters: JsonObject? = null
        // withLock is inline, so the return below leaves the function and the lock is still
        // released. Only the swap happens under the lock; sending happens after it.
        screenEventMutex.withLock {
            // The same screen with the same parameters is not tracked again
            if (event.name == currentScreen && event.params == currentParameters) {
                return
            } else {
                previousScreen = currentScreen
                startTime = screenStartTime
                previousParameters = currentParameters
                currentScreen = event.name
                screenStartTime = Clock.System.now()
                currentParameters = event.params
            }
        }
        // The captured vars are copied into vals so the null checks can smart-cast them.
        val screenToTrack = previousScreen
        val startTimeToTrack = startTime
        val parametersToTrack = previousParameters
        // Nothing is sent for the first screen, because nothing precedes it. For example, screen A
        // at 0 s and then B at 12 s reports A with A's parameters and duration "12s", and B
        // becomes current.
        if (screenToTrack == null || startTimeToTrack == null) return
        val duration = Clock.System.now() - startTimeToTrack
        val properties = buildJsonObject {
            // The parameters are written first, so a parameter named duration is replaced by the
            // measured value.
            parametersToTrack?.forEach { (key, el) -> put(key, el) }
            put("duration", duration.toString())
        }
        trackEvent(screenToTrack, properties)
    }

    /**
     * Unlike handleScreenEvent, this clears the state every time, even when nothing is open.
     */
    private suspend fun trackScreenExit() {
        var previousScreen: String? = null
        var startTime: Instant? = null
        var previousParameters: JsonObject? = null
        screenEventMutex.withLock {
            previousScreen = currentScreen
            startTime = screenStartTime
            previousParameters = currentParameters
            currentScreen = null
            screenStartTime = null
            currentParameters = null
        }
        val screenToTrack = previousScreen
        val startTimeToTrack = startTime
        val parametersToTrack = previousParameters
        if (screenToTrack == null || startTimeToTrack == null) return
        val duration = Clock.System.now() - startTimeToTrack

        val properties = buildJsonObject {
            parametersToTrack?.forEach { (key, el) -> put(key, el) }
            put("duration", duration.toString())
        }
        trackEvent(screenToTrack, properties)
    }

    private suspend fun sendRegularEvent(event: Event) {
        // Regular events are dropped until the user flow has emitted.
        val parseUser = currentUser.value ?: return
        val userName = convertUserName(parseUser.userName)
        val geoInfo = getUserGeoInfo()
        sendMixpanelEvent(event, userName, geoInfo)
    }

    private suspend fun trackEvent(event: String, properties: JsonObject?) {
        val deviceId = deviceId.value ?: return
        val geoInfo = getUserGeoInfo()
        val parseUser = currentUser.value ?: return
        val userId = parseUser.info.id
        val platform = platform
        val eventProperties = buildJsonObject {
            // The caller's properties go in first, so any standard key below replaces a caller
            // value of the same name.
            properties?.forEach { (key, el) -> put(key, el) }
            put("token", analyticsPlatformApiKey)
            put("time", Clock.System.now().toString())
            put("mp_country_code", geoInfo["country"].orEmpty())
            put("\$city", geoInfo["city"].orEmpty())
            put("\$device_id", deviceId)
            put("\$os", platform.name)
            put("\$os_version", platform.osVersion)
            put("\$screen_height", platform.screenHeight)
            put("\$screen_width", platform.screenWidth)
            put("\$screen_dpi", platform.screenDpi)
            put("\$app_version_string", platform.appVersion)
            put("role", getUserRole())
            // isGuest reads the app settings again on every call, so the role and user id reflect
            // the settings at send time.
            if (isGuest().not()) put("\$user_id", userId)
        }

        val eventList = listOf(MixPanelEvent(event, eventProperties))

        // A send failure is swallowed, so the event is lost and not retried.
        runCatching {
            mixPanelAnalytics.sendEvent(eventList)
        }
    }

    private suspend fun sendMixpanelEvent(
        event: Event,
        userName: String,
        geoInfo: Map<String, String>
    ) {
        val deviceId = deviceId.value ?: return
        val platform = platform

        val parseUser = currentUser.value ?: return
        val userId = parseUser.info.id
        // Unlike trackEvent, no time field is set here.
        val baseProperties = buildMap {
            put("token", analyticsPlatformApiKey)
            put("\$name", userName)
            put("mp_country_code", geoInfo["country"].orEmpty())
            put("\$city", geoInfo["city"].orEmpty())
            put("\$device_id", deviceId)
            put("\$os", platform.name)
            put("\$os_version", platform.osVersion)
            put("\$screen_height", platform.screenHeight)
            put("\$screen_width", platform.screenWidth)
            put("\$screen_dpi", platform.screenDpi)
            put("\$app_version_string", platform.appVersion)
            put("role", getUserRole())
            if (isGuest().not()) put("\$user_id", userId)
        }

        val data = buildJsonObject {
            // Int values stay JSON numbers and all other values become strings. Event params are
            // added after the base fields, so here a param overrides a base field of the same
            // name.
            baseProperties.forEach { (key, value) -> if (value is Int) put(key, value) else put(key, value.toString()) }
            event.params?.forEach { (key, el) -> put(key, el) }
        }

        val eventList = listOf(MixPanelEvent(event.name, data))

        runCatching {
            mixPanelAnalytics.sendEvent(eventList)
        }
    }

    private suspend fun getProfileProperties(): MixPanelProfile? {
        val parseUser = currentUser.value ?: return null
        val user = convertUserName(parseUser.userName)
        val userId = parseUser.info.id
        val geoInfo = getUserGeoInfo()
        val platform = platform
        val properties = buildMap {
            // user is already converted, so this second pass leaves it as it is, because "Guest_…"
            // no longer equals "Guest".
            put("\$name", convertUserName(user))
            put("\$email", parseUser.email)
            put("mp_country_code", geoInfo["country"].orEmpty())
            put("\$city", geoInfo["city"].orEmpty())
            put("role", getUserRole())
            // architecture is added only on MAC_OS.
            if (platform.type == PlatformType.MAC_OS) put("architecture", platform.architecture)
        }
        return MixPanelProfile(analyticsPlatformApiKey, userId, properties)
    }

    private fun isGuest(): Boolean {
        // A new use case is made on every call; settings that are null count as not guest.
        val settings = GetAppSettingsUseCase().executeValue()
        return settings?.isGuest ?: false
    }

    private fun getUserRole(): String {
        return if (isGuest()) AnalyticsParameter.GUEST.paramName else AnalyticsParameter.USER.paramName
    }

    private fun convertUserName(userName: String): String {
        // Only the exact name "Guest" is changed, for example to "Guest_42" when id is 42; with no
        // user loaded the string template gives "Guest_null".
        return if (userName == "Guest") "Guest_${currentUser.value?.id}" else userName
    }
}

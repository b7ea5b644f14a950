package com.fentatec.neuromultiplatform.common

import com.fentatec.neuromultiplatform.data.parse.backendSetting
import java.util.Locale
import java.util.TimeZone

/**
 * The analytics project token: the setting `NEURO_ANALYTICS_TOKEN`, else a placeholder.
 */
val analyticsPlatformApiKey: String
    get() = backendSetting("NEURO_ANALYTICS_TOKEN", "YOUR_ANALYTICS_TOKEN")

/**
 * "country": the JVM default locale's country code; "city": the place named by the default time
 * zone id ("Europe/Berlin" gives "Berlin").
 */
fun getUserGeoInfo(): Map<String, String> = mapOf(
    "country" to Locale.getDefault().country,
    "city" to TimeZone.getDefault().id.substringAfterLast('/').replace('_', ' '),
)

/*
 * Builds a three-line text block giving the device model, the platform with its OS version, and
 * the app version, which FeedbackUserAgentAppVersion renders as name then build number in
 * parentheses.
 */
package com.fentatec.neuromultiplatform.common

fun getFeedbackUserAgent(
    deviceModel: String,
    platformName: String,
    osVersion: String,
    neuroAppVersion: FeedbackUserAgentAppVersion
): String = """
    Device model: $deviceModel
    OS Version: $platformName $osVersion
    Neuro App Version: ${neuroAppVersion.toUserAgentVersionString()}
    
    
""".trimIndent()

data class FeedbackUserAgentAppVersion(val versionName: String, val buildNumber: String) {
    // For example, version "2.4" with build "118" yields "2.4 (118)".
    fun toUserAgentVersionString(): String = "$versionName ($buildNumber)"
}

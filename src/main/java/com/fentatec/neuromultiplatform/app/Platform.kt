package com.fentatec.neuromultiplatform.app

import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

enum class PlatformType { ANDROID, IOS, WINDOWS, MAC_OS, LINUX }

/** The system the library runs on; screen figures are 0 without a display. */
class Platform(
    val type: PlatformType,
    val name: String,
    val osVersion: String,
    val architecture: String,
    val appVersion: String,
    val screenWidth: Int,
    val screenHeight: Int,
    val screenDpi: Int,
) {
    val isDesktop: Boolean get() = type != PlatformType.ANDROID && type != PlatformType.IOS
}

/** On the JVM: this operating system, from the JVM's system properties. */
fun getPlatform(): Platform {
    val osName = System.getProperty("os.name").orEmpty()
    val type = when {
        osName.startsWith("Windows", ignoreCase = true) -> PlatformType.WINDOWS
        osName.startsWith("Mac", ignoreCase = true) -> PlatformType.MAC_OS
        else -> PlatformType.LINUX
    }
    val screen = if (GraphicsEnvironment.isHeadless()) null else Toolkit.getDefaultToolkit()
    return Platform(
        type = type,
        name = osName,
        osVersion = System.getProperty("os.version").orEmpty(),
        architecture = System.getProperty("os.arch").orEmpty(),
        appVersion = Platform::class.java.`package`?.implementationVersion.orEmpty(),
        screenWidth = screen?.screenSize?.width ?: 0,
        screenHeight = screen?.screenSize?.height ?: 0,
        screenDpi = screen?.screenResolution ?: 0,
    )
}

/** A bare channel name (letters, digits, dot, dash, underscore), as typed in a profile. */
val USERNAME_REGEX = Regex("[A-Za-z0-9._-]+")

/** A link without its scheme, e.g. "youtube.com/@name". */
val SIMPLIFIED_URL_REGEX = Regex("(www\\.)?[-a-zA-Z0-9@:%._+~#=]{1,256}\\.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_+.~#?&/=]*)")

/** Time between two synchronizations with the backend. */
val remoteSynchronizationDelay: Duration = 30.seconds

/*
 * Collects string key constants in one object; the backslash before $ stops Kotlin from treating
 * it as string interpolation, so CITY, for example, holds the literal text $city.
 */
package com.fentatec.neuromultiplatform.common

object MixPanelConstants {

    const val COUNTRY_CODE= "mp_country_code"
    const val CITY= "\$city"
    const val OS= "\$os"
    const val NAME= "\$name"
    const val EMAIL= "\$email"
    const val DEVICE_ID= "\$device_id"
    const val USER_ID= "\$user_id"
    const val APP_VERSION= "\$app_version_string"
    const val ROLE= "role"
    const val TOKEN= "token"
    const val TIME = "time"
    const val ARCHITECTURE = "architecture"
    const val SCREEN_HEIGHT = "\$screen_height"
    const val SCREEN_WIDTH = "\$screen_width"
    const val SCREEN_DPI = "\$screen_dpi"
    const val OS_VERSION = "\$os_version"

}

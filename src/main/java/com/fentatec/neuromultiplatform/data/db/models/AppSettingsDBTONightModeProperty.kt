package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Reference to nightMode, stored as a non-null String. set rejects null and other types.
 */
internal object AppSettingsDBTONightModeProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "nightMode", "getNightMode()Ljava/lang/String;", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).nightMode
   override fun set(receiver: Any?, value: Any?) {
       (receiver as AppSettingsDBTO).nightMode = value as String
   }
}

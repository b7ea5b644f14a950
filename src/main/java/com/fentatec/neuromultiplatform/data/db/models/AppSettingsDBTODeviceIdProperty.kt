/*
 * Gives get and set access to AppSettingsDBTO.deviceId through a property reference. Set accepts a
 * nullable String, and a receiver of the wrong type throws ClassCastException.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTODeviceIdProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "deviceId", "getDeviceId()Ljava/lang/String;", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).deviceId
   override fun set(receiver: Any?, value: Any?) {
       (receiver as AppSettingsDBTO).deviceId = value as String?
   }
}

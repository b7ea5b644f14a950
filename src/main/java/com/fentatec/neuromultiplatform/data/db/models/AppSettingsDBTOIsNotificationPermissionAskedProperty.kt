/*
 * Exposes AppSettingsDBTO.isNotificationPermissionAsked as a mutable property reference. Get
 * returns the flag, and set casts the value to a non-null Boolean, failing on null or any other
 * type.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOIsNotificationPermissionAskedProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "isNotificationPermissionAsked", "isNotificationPermissionAsked()Z", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).isNotificationPermissionAsked
   override fun set(receiver: Any?, value: Any?){
       (receiver as AppSettingsDBTO).isNotificationPermissionAsked = value as Boolean
   }
}

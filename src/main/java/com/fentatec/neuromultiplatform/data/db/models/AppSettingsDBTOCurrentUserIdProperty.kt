/*
 * Exposes AppSettingsDBTO.currentUserId as a mutable property reference. The receiver must be an
 * AppSettingsDBTO, and set takes a String or null.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOCurrentUserIdProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "currentUserId", "getCurrentUserId()Ljava/lang/String;", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).currentUserId
   override fun set(receiver: Any?, value: Any?) {
       (receiver as AppSettingsDBTO).currentUserId = value as String?
   }
}

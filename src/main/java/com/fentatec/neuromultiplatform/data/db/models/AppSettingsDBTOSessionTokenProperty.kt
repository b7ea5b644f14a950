/*
 * Exposes AppSettingsDBTO.sessionToken as a mutable property reference. Set accepts a String or
 * null, and both methods cast the receiver to AppSettingsDBTO.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOSessionTokenProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "sessionToken", "getSessionToken()Ljava/lang/String;", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).sessionToken
   override fun set(receiver: Any?, value: Any?) {
       (receiver as AppSettingsDBTO).sessionToken = value as String?
   }
}

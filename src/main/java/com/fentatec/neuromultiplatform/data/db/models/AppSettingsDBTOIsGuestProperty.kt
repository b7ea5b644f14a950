/*
 * Exposes AppSettingsDBTO.isGuest as a mutable property reference whose descriptor names the
 * isGuest() getter. Set needs a non-null Boolean.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOIsGuestProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "isGuest", "isGuest()Z", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).isGuest
   override fun set(receiver: Any?, value: Any?){
       (receiver as AppSettingsDBTO).isGuest = value as Boolean
   }
}

/*
 * Exposes AppSettingsDBTO.hideOptinOnPedalScreen as a mutable property reference. Set requires a
 * non-null Boolean, and both methods cast the receiver to AppSettingsDBTO.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOHideOptinOnPedalScreenProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "hideOptinOnPedalScreen", "getHideOptinOnPedalScreen()Z", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).hideOptinOnPedalScreen
   override fun set(receiver: Any?, value: Any?){
       (receiver as AppSettingsDBTO).hideOptinOnPedalScreen = value as Boolean
   }
}

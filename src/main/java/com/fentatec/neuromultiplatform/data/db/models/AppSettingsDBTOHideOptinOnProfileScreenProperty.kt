/*
 * Follows the same pattern for hideOptinOnProfileScreen: get reads the flag, and set casts the
 * value to a non-null Boolean, so passing null fails instead of clearing it.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOHideOptinOnProfileScreenProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "hideOptinOnProfileScreen", "getHideOptinOnProfileScreen()Z", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).hideOptinOnProfileScreen
   override fun set(receiver: Any?, value: Any?){
       (receiver as AppSettingsDBTO).hideOptinOnProfileScreen = value as Boolean
   }
}

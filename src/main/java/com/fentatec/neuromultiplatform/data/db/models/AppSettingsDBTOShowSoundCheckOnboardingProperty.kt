/*
 * Exposes AppSettingsDBTO.showSoundCheckOnboarding as a mutable property reference. Set takes a
 * non-null Boolean, so null or any other type fails at runtime.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOShowSoundCheckOnboardingProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "showSoundCheckOnboarding", "getShowSoundCheckOnboarding()Z", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).showSoundCheckOnboarding
   override fun set(receiver: Any?, value: Any?){
       (receiver as AppSettingsDBTO).showSoundCheckOnboarding = value as Boolean
   }
}

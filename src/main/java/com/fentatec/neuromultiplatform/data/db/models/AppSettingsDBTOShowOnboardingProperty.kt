/*
 * Exposes AppSettingsDBTO.showOnboarding as a mutable property reference. Set casts the value to a
 * non-null Boolean, so null or another type fails at runtime.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOShowOnboardingProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "showOnboarding", "getShowOnboarding()Z", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).showOnboarding
   override fun set(receiver: Any?, value: Any?){
       (receiver as AppSettingsDBTO).showOnboarding = value as Boolean
   }
}

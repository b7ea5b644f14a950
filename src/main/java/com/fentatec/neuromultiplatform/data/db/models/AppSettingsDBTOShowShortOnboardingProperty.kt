/*
 * Applies the same accessor pattern to showShortOnboarding: get reads the flag through an
 * AppSettingsDBTO cast, and set requires a non-null Boolean value.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOShowShortOnboardingProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "showShortOnboarding", "getShowShortOnboarding()Z", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).showShortOnboarding
   override fun set(receiver: Any?, value: Any?){
       (receiver as AppSettingsDBTO).showShortOnboarding = value as Boolean
   }
}

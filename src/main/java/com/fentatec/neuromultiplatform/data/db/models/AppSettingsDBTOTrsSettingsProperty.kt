/*
 * Exposes AppSettingsDBTO.trsSettings as a mutable property reference. Set accepts a
 * TrsSettingsDBTO or null, and a receiver of another type throws ClassCastException.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOTrsSettingsProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "trsSettings", "getTrsSettings()Lcom/fentatec/neuromultiplatform/data/db/models/TrsSettingsDBTO;", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).trsSettings
   override fun set(receiver: Any?, value: Any?){
       (receiver as AppSettingsDBTO).trsSettings = value as TrsSettingsDBTO?
   }
}

/*
 * Exposes AppSettingsDBTO.appConfig as a mutable property reference. Get and set cast the untyped
 * receiver to AppSettingsDBTO, and set accepts null or an AppConfigDBTO.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOAppConfigProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "appConfig", "getAppConfig()Lcom/fentatec/neuromultiplatform/data/db/models/AppConfigDBTO;", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).appConfig
   override fun set(receiver: Any?, value: Any?){
       (receiver as AppSettingsDBTO).appConfig = value as AppConfigDBTO?
   }
}

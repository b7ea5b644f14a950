/*
 * Exposes AppSettingsDBTO.id under a second object. It reads and writes the same field as
 * AppSettingsDBTOIdProperty, and set accepts a String or null.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOPrimaryKeyProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "id", "getId()Ljava/lang/String;", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).id
   override fun set(receiver: Any?, value: Any?) {
       (receiver as AppSettingsDBTO).id = value as String?
   }
}

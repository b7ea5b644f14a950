/*
 * Exposes AppSettingsDBTO.id as a mutable property reference. Set takes a String or null and
 * writes the same field as AppSettingsDBTOPrimaryKeyProperty.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOIdProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "id", "getId()Ljava/lang/String;", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).id
   override fun set(receiver: Any?, value: Any?) {
       (receiver as AppSettingsDBTO).id = value as String?
   }
}

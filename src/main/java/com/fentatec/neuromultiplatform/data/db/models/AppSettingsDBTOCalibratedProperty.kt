/*
 * Exposes AppSettingsDBTO.calibrated as a mutable property reference. Set casts the value to a
 * non-null Boolean, so null or another type fails at runtime.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppSettingsDBTOCalibratedProperty : MutablePropertyReference1Impl(AppSettingsDBTO::class.java, "calibrated", "getCalibrated()Z", 0) {
   override fun get(receiver: Any?) = (receiver as AppSettingsDBTO).calibrated
   override fun set(receiver: Any?, value: Any?) {
       (receiver as AppSettingsDBTO).calibrated = value as Boolean
   }
}

/*
 * Reads and writes LibraryPresetDBTO.isCabSimEnabled, whose getter keeps the name isCabSimEnabled
 * and returns a boxed Boolean, through an untyped property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object IsCabSimEnabledFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "isCabSimEnabled",
    "isCabSimEnabled()Ljava/lang/Boolean;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).isCabSimEnabled
    }

    /**
     * Null passes the nullable cast and is stored as-is.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).isCabSimEnabled = value as Boolean?
    }
}

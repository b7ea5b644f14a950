/*
 * Reads and writes LibraryPresetDBTO.preset through an untyped property reference that casts the
 * receiver first.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object PresetFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "preset",
    "getPreset()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).preset
    }

    /**
     * Non-null cast: null or a value that is not a String throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).preset = value as String
    }
}

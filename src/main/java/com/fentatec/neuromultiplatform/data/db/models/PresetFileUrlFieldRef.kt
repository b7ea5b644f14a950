/*
 * Reads and writes LibraryPresetDBTO.presetFileUrl through an untyped property reference that
 * casts each receiver to LibraryPresetDBTO.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object PresetFileUrlFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "presetFileUrl",
    "getPresetFileUrl()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).presetFileUrl
    }

    /**
     * Null passes the nullable cast and is stored; a value that is not a String throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).presetFileUrl = value as String?
    }
}

/*
 * Reads and writes LibraryPresetDBTO.description through a property reference that casts the
 * untyped receiver to LibraryPresetDBTO.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object DescriptionFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "description",
    "getDescription()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).description
    }

    /**
     * Null passes the nullable cast and is stored; a value that is not a String throws
     * ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).description = value as String?
    }
}

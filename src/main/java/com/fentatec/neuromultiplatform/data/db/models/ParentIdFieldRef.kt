/*
 * Reads and writes LibraryPresetDBTO.parentId through an untyped property reference that casts
 * each receiver to LibraryPresetDBTO.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object ParentIdFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "parentId",
    "getParentId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).parentId
    }

    /**
     * Non-null cast: null or a value that is not a String throws before the assignment.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).parentId = value as String
    }
}

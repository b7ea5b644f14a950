/*
 * Reads and writes LibraryPresetDBTO.originalCreatorId through a property reference that casts the
 * untyped receiver to LibraryPresetDBTO before each access.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object OriginalCreatorIdFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "originalCreatorId",
    "getOriginalCreatorId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).originalCreatorId
    }

    /**
     * Non-null cast: null or a value that is not a String throws, and the field keeps its previous
     * value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).originalCreatorId = value as String
    }
}

/*
 * Reads and writes LibraryPresetDBTO.id through an untyped property reference keyed by the name
 * "id".
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object IdFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "id",
    "getId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).id
    }

    /**
     * Non-null cast: null or a value that is not a String throws, so the field is left unchanged.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).id = value as String
    }
}

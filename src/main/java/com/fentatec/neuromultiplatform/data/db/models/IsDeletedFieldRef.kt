/*
 * Reads and writes LibraryPresetDBTO.isDeleted, exposed by a primitive boolean getter named
 * isDeleted, through an untyped property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object IsDeletedFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "isDeleted",
    "isDeleted()Z",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).isDeleted
    }

    /**
     * Null or any value that is not a Boolean throws; nothing is converted.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).isDeleted = value as Boolean
    }
}

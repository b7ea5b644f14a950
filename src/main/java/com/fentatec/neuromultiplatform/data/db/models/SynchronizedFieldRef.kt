/*
 * Reads and writes LibraryPresetDBTO.synchronized, a primitive boolean per the getter signature,
 * through an untyped property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object SynchronizedFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "synchronized",
    "getSynchronized()Z",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).synchronized
    }

    /**
     * Null or any value that is not a Boolean throws; the flag is never converted from other
     * types.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).synchronized = value as Boolean
    }
}

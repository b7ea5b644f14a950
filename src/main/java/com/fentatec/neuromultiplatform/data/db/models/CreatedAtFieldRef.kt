/*
 * Gives untyped get and set access to LibraryPresetDBTO.createdAt as a
 * MutablePropertyReference1Impl; both methods first cast the receiver, so any other receiver type
 * throws ClassCastException.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object CreatedAtFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "createdAt",
    "getCreatedAt()J",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).createdAt
    }

    /**
     * Any Number is accepted and converted with toLong, so an Int 7 is stored as 7L.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).createdAt = (value as Number).toLong()
    }
}

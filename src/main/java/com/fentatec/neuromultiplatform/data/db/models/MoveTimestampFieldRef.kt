/*
 * Reads and writes LibraryPresetDBTO.moveTimestamp, a primitive long per the getter signature,
 * through an untyped property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object MoveTimestampFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "moveTimestamp",
    "getMoveTimestamp()J",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).moveTimestamp
    }

    /**
     * Any Number is accepted and converted with toLong, so an Int 1000 becomes 1000L and a Double
     * is truncated.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).moveTimestamp = (value as Number).toLong()
    }
}

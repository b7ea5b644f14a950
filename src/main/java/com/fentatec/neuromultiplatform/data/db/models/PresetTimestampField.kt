/*
 * Reads and writes the Long UserProfileDBTO.presetTimestamp through a mutable property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PresetTimestampField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "presetTimestamp", "getPresetTimestamp()J", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).presetTimestamp
    /**
     * Any Number is accepted, and toLong turns a Float 7.6f into 7; a value that is not a Number
     * throws ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).presetTimestamp = (value as Number).toLong()
    }
}

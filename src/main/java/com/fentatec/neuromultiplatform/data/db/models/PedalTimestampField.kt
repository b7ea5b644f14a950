/*
 * Mutable property reference for the Long UserProfileDBTO.pedalTimestamp, whose set accepts any
 * Number.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PedalTimestampField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "pedalTimestamp", "getPedalTimestamp()J", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).pedalTimestamp
    /**
     * Converting with toLong widens an Int 5 to 5L and truncates a Double 2.9 to 2.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).pedalTimestamp = (value as Number).toLong()
    }
}

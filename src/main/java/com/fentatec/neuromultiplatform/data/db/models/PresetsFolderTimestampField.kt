/*
 * Mutable property reference to the Long UserProfileDBTO.presetsFolderTimestamp, boxing it on get
 * and unboxing it on set.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PresetsFolderTimestampField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "presetsFolderTimestamp", "getPresetsFolderTimestamp()J", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).presetsFolderTimestamp
    /**
     * Going through Number lets an Int such as 1000 be stored as 1000L instead of failing a direct
     * Long cast.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).presetsFolderTimestamp = (value as Number).toLong()
    }
}

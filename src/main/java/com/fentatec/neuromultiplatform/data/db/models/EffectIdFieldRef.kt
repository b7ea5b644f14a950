/*
 * Reads and writes LibraryPresetDBTO.effectId, a primitive int per the getter signature, through
 * an untyped property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object EffectIdFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "effectId",
    "getEffectId()I",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).effectId
    }

    /**
     * Any Number goes through toInt, so 2.9 stores 2 and an out-of-range Long wraps to its low 32
     * bits.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).effectId = (value as Number).toInt()
    }
}

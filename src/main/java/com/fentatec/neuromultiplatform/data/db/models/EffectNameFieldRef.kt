/*
 * Reads and writes LibraryPresetDBTO.effectName through a property reference that casts each
 * receiver to LibraryPresetDBTO.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object EffectNameFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "effectName",
    "getEffectName()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).effectName
    }

    /**
     * The non-null cast makes null or any value that is not a String throw before assignment.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).effectName = value as String
    }
}

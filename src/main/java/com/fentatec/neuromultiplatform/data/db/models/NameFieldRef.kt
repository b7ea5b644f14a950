package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object NameFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "name",
    "getName()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).name
    }

    /**
     * Does not accept null. Any value that is not a String fails the cast with ClassCastException before
     * the assignment.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).name = value as String
    }
}

/*
 * Reads and writes LibraryPresetDBTO.inputLevel, a boxed Float per the getter signature, through
 * an untyped property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object InputLevelFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "inputLevel",
    "getInputLevel()Ljava/lang/Float;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).inputLevel
    }

    /**
     * Only a Float or null passes; a Double such as 0.5 throws rather than being narrowed.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).inputLevel = value as Float?
    }
}

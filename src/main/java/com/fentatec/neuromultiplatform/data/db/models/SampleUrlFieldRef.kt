/*
 * Reads and writes LibraryPresetDBTO.sampleUrl through an untyped property reference that casts
 * the receiver before each access.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object SampleUrlFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "sampleUrl",
    "getSampleUrl()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).sampleUrl
    }

    /**
     * Null is accepted and stored; a value that is not a String throws ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).sampleUrl = value as String?
    }
}

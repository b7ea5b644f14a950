/*
 * Reads and writes LibraryPresetDBTO.defaultClipId through a property reference whose getter
 * signature names a boxed Integer, so the field may hold null.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object DefaultClipIdFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "defaultClipId",
    "getDefaultClipId()Ljava/lang/Integer;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).defaultClipId
    }

    /**
     * The nullable cast lets null clear the field, but a boxed Long or Double throws instead of
     * being converted.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).defaultClipId = value as Int?
    }
}

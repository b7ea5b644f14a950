/*
 * Reads and writes LibraryPresetDBTO.pedalInfo, an embedded PedalInfoDBTO object, through an
 * untyped property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object PedalInfoFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "pedalInfo",
    "getPedalInfo()Lcom/fentatec/neuromultiplatform/data/db/models/PedalInfoDBTO;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).pedalInfo
    }

    /**
     * The nullable cast accepts null and stores it; a value that is not a PedalInfoDBTO throws
     * ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).pedalInfo = value as PedalInfoDBTO?
    }
}

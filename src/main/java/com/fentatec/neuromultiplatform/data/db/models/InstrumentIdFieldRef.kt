/*
 * Reads and writes LibraryPresetDBTO.instrumentId, a primitive int per the getter signature,
 * through an untyped property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object InstrumentIdFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "instrumentId",
    "getInstrumentId()I",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).instrumentId
    }

    /**
     * Any Number is converted with toInt, so a Long 3 is stored as 3 and 4.7 as 4.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).instrumentId = (value as Number).toInt()
    }
}

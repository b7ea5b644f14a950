/*
 * Exposes UserInfoDBTO.extendedPrecision as a singleton mutable property reference that reads and
 * writes the flag on whichever UserInfoDBTO it is given.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOExtendedPrecisionProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "extendedPrecision", "getExtendedPrecision()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).extendedPrecision
    }
    /**
     * A null value fails the cast to the non-null Boolean type instead of being stored.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).extendedPrecision = value as Boolean
    }
}

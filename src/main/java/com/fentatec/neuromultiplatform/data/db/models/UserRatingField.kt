/*
 * Mutable property reference for the Int UserProfileDBTO.userRating, whose set takes any Number.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserRatingField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "userRating", "getUserRating()I", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).userRating
    /**
     * toInt keeps only the low 32 bits, so a Long 4294967297 is stored as 1.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).userRating = (value as Number).toInt()
    }
}

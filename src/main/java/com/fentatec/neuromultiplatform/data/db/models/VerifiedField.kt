/*
 * Reads and writes the Boolean UserProfileDBTO.verified through a mutable property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object VerifiedField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "verified", "getVerified()Z", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).verified
    /**
     * Only a Boolean is accepted; null or any other type throws.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).verified = value as Boolean
    }
}

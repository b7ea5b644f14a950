/*
 * Mutable property reference for UserProfileDBTO.email; both accessors cast the receiver, so
 * passing any other object throws ClassCastException.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EmailField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "email", "getEmail()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).email
    /**
     * A null value fails the non-null String cast.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).email = value as String
    }
}

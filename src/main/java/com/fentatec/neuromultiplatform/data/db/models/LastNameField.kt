/*
 * Reads and writes UserProfileDBTO.lastName through a mutable property reference; get returns the
 * value typed as Any.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object LastNameField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "lastName", "getLastName()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).lastName
    /**
     * The cast is to a non-null String, so null throws.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).lastName = value as String
    }
}

/*
 * Reads and writes UserProfileDBTO.firstName through a mutable property reference, casting the
 * untyped receiver to the profile class on each call.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object FirstNameField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "firstName", "getFirstName()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).firstName
    /**
     * The String cast rejects null.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).firstName = value as String
    }
}

/*
 * Mutable property reference for the String UserProfileDBTO.role; get and set cast their untyped
 * arguments.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RoleField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "role", "getRole()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).role
    /**
     * The cast rejects null.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).role = value as String
    }
}

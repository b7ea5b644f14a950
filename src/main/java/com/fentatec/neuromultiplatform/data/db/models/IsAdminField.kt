/*
 * Mutable property reference for UserProfileDBTO.isAdmin, whose getter keeps the isAdmin name
 * rather than a get prefix.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IsAdminField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "isAdmin", "isAdmin()Z", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).isAdmin
    /**
     * A null value throws on the Boolean cast.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).isAdmin = value as Boolean
    }
}

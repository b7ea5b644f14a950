/*
 * Gives read and write access to UserProfileDBTO.avatar through a mutable property reference that
 * carries its JVM getter signature.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AvatarField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "avatar", "getAvatar()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).avatar
    /**
     * Casting to a non-null String throws on null.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).avatar = value as String
    }
}

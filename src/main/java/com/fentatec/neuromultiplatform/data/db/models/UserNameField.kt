/*
 * Mutable property reference for UserProfileDBTO.userName; both accessors throw ClassCastException
 * when given anything but a profile.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserNameField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "userName", "getUserName()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).userName
    /**
     * The String cast also throws on null.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).userName = value as String
    }
}

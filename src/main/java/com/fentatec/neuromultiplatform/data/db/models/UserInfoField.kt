/*
 * Reads and writes the nested UserInfoDBTO held in UserProfileDBTO.userInfo through a mutable
 * property reference.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "userInfo",
    "getUserInfo()Lcom/fentatec/neuromultiplatform/data/db/models/UserInfoDBTO;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).userInfo
    /**
     * The nullable cast lets null clear the user info; a value of any other type throws
     * ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).userInfo = value as UserInfoDBTO?
    }
}

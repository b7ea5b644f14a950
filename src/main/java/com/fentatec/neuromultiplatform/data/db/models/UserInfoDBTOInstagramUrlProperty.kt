/*
 * Exposes UserInfoDBTO.instagramUrl as a singleton mutable property reference that reads or writes
 * the field on a UserInfoDBTO receiver.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOInstagramUrlProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "instagramUrl", "getInstagramUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).instagramUrl
    }
    /**
     * Null is accepted, and a value of another type throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).instagramUrl = value as String?
    }
}

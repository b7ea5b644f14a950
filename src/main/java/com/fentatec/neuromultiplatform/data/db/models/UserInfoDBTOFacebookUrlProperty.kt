/*
 * Exposes UserInfoDBTO.facebookUrl as a singleton mutable property reference. Both accessors cast
 * the receiver and fail on anything that is not a UserInfoDBTO.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOFacebookUrlProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "facebookUrl", "getFacebookUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).facebookUrl
    }
    /**
     * Null is stored as it is, and a non-String value throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).facebookUrl = value as String?
    }
}

/*
 * Exposes UserInfoDBTO.twitterUrl as a singleton mutable property reference. A receiver that is
 * not a UserInfoDBTO makes both accessors throw.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOTwitterUrlProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "twitterUrl", "getTwitterUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).twitterUrl
    }
    /**
     * Null is kept as it is, and any other non-String value fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).twitterUrl = value as String?
    }
}

/*
 * Exposes UserInfoDBTO.youtubeUrl as a singleton mutable property reference. Both accessors cast
 * the receiver to UserInfoDBTO before using the field.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOYoutubeUrlProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "youtubeUrl", "getYoutubeUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).youtubeUrl
    }
    /**
     * Null passes through, and any other non-String value throws ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).youtubeUrl = value as String?
    }
}

/*
 * Exposes UserInfoDBTO.tikTokUrl as a singleton mutable property reference that gets or sets the
 * field on a UserInfoDBTO receiver.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOTikTokUrlProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "tikTokUrl", "getTikTokUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).tikTokUrl
    }
    /**
     * Null is stored, and a non-String value throws ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).tikTokUrl = value as String?
    }
}

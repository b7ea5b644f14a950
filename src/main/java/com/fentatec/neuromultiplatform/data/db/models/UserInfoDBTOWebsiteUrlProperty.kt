/*
 * Exposes UserInfoDBTO.websiteUrl as a singleton mutable property reference that reads or writes
 * the field on a UserInfoDBTO receiver.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOWebsiteUrlProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "websiteUrl", "getWebsiteUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).websiteUrl
    }
    /**
     * Null is accepted, and a value that is not a String throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).websiteUrl = value as String?
    }
}

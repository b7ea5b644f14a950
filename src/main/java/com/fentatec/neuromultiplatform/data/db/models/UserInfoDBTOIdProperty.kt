/*
 * Exposes UserInfoDBTO.id as a singleton mutable property reference. Get and set both cast the
 * receiver to UserInfoDBTO first.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOIdProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).id
    }
    /**
     * The id is nullable here, so null is written unchanged.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).id = value as String?
    }
}

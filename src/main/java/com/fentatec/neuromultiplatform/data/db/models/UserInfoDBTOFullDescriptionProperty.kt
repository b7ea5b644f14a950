/*
 * Exposes UserInfoDBTO.fullDescription as a singleton mutable property reference that gets or sets
 * the nullable text on a UserInfoDBTO receiver.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOFullDescriptionProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "fullDescription", "getFullDescription()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).fullDescription
    }
    /**
     * The nullable cast lets null through, and any non-String value throws ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).fullDescription = value as String?
    }
}

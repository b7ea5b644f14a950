/*
 * Exposes UserProfileDBTO.id as a mutable property reference whose accessors cast the untyped
 * receiver and value.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Reference to UserProfileDBTO.id used as the Realm primary key.
internal object PrimaryKeyIdField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "id", "getId()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).id
    /**
     * Writes the same id property as UserProfileIdField, so a change made through either one is
     * seen by both.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).id = value as String
    }
}

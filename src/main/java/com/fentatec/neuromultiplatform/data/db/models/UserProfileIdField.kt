/*
 * Reads and writes UserProfileDBTO.id, matching PrimaryKeyIdField in name, getter signature and
 * accessors.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Reference to UserProfileDBTO.id for Realm's field map.
internal object UserProfileIdField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "id", "getId()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).id
    /**
     * A null value fails the non-null String cast.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).id = value as String
    }
}

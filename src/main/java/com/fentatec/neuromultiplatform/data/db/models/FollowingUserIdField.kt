/*
 * Mutable property reference for the RealmList UserProfileDBTO.followingUserId; set assigns a
 * whole list to the property.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.types.RealmList
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object FollowingUserIdField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "followingUserId",
    "getFollowingUserId()Lio/realm/kotlin/types/RealmList;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).followingUserId
    /**
     * Generic types are erased at runtime, so only RealmList is checked here; a wrong element type
     * shows up later, when elements are read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).followingUserId = value as RealmList<String>
    }
}

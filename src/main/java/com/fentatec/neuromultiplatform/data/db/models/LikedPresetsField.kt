/*
 * Mutable property reference for the RealmList UserProfileDBTO.likedPresets; set assigns a whole
 * list to the property.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.types.RealmList
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object LikedPresetsField : MutablePropertyReference1Impl(
    UserProfileDBTO::class.java, "likedPresets",
    "getLikedPresets()Lio/realm/kotlin/types/RealmList;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as UserProfileDBTO).likedPresets
    /**
     * The unchecked cast tests only for RealmList, so elements that are not strings go unnoticed
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as UserProfileDBTO).likedPresets = value as RealmList<String>
    }
}

/*
 * Exposes UserInfoDBTO.avatarUrls as a singleton mutable property reference. Both accessors cast
 * the receiver to UserInfoDBTO, so any other receiver throws ClassCastException.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.types.RealmList

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOAvatarUrlsProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "avatarUrls", "getAvatarUrls()Lio/realm/kotlin/types/RealmList;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).avatarUrls
    }
    /**
     * Generic types are erased at run time, so this cast checks only that the value is a
     * RealmList.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).avatarUrls = value as RealmList<UserAvatarDBTO>
    }
}

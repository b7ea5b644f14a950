/*
 * Exposes UserInfoDBTO.soundCloudUrl as a singleton mutable property reference. Both accessors
 * cast the receiver to UserInfoDBTO before touching the field.
 */
package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserInfoDBTOSoundCloudUrlProperty : MutablePropertyReference1Impl(UserInfoDBTO::class.java, "soundCloudUrl", "getSoundCloudUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserInfoDBTO).soundCloudUrl
    }
    /**
     * Null passes the nullable cast, and any other non-String value throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserInfoDBTO).soundCloudUrl = value as String?
    }
}

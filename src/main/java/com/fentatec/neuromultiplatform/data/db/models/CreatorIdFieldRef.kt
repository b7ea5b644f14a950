package com.fentatec.neuromultiplatform.data.db.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

object CreatorIdFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "creatorId",
    "getCreatorId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).creatorId
    }

    /**
     * Does not accept null. Any value that is not a String throws here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).creatorId = value as String
    }
}

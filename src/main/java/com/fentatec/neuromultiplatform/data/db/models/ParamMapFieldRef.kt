/*
 * Reads and writes LibraryPresetDBTO.paramMap, a Realm RealmDictionary, through an untyped
 * property reference whose getter signature names the Realm dictionary type.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.types.RealmDictionary
import kotlin.jvm.internal.MutablePropertyReference1Impl

object ParamMapFieldRef : MutablePropertyReference1Impl(
    LibraryPresetDBTO::class.java,
    "paramMap",
    "getParamMap()Lio/realm/kotlin/types/RealmDictionary;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as LibraryPresetDBTO).paramMap
    }

    /**
     * The cast checks only that value is a RealmDictionary; because of type erasure, its element
     * type is not checked when the value is assigned.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LibraryPresetDBTO).paramMap = value as RealmDictionary<Long>
    }
}

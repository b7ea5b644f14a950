/*
 * Content equality checks for Realm lists and dictionaries.
 */
package com.fentatec.neuromultiplatform.data.db.models.common

import io.realm.kotlin.types.RealmDictionary
import io.realm.kotlin.types.RealmList

fun <T> RealmList<T>.isEquals(other: RealmList<T>): Boolean {
    if (this.size != other.size) return false
    // Order matters: after the size check, each pair of elements at the same index must be equal.
    return this.zip(other).all { (first, second) -> first == second }
}

fun <V> RealmDictionary<V>.isEquals(other: RealmDictionary<V>): Boolean {
    // Sorting both entry sets by key makes the comparison ignore insertion order.
    if (this.entries.sortedBy { it.key } == other.entries.sortedBy { it.key }) return true
    return false
}

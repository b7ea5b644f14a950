package com.fentatec.neuromultiplatform.infrastructure.bimap

/**
 * A map that is read both ways: each key has one value and each value one key.
 */
interface BiMap<K, V> {
    val size: Int
    val keys: Set<K>
    val values: Set<V>
    fun put(key: K, value: V)
    fun removeByKey(key: K)
    fun removeByValue(value: V)
    fun clear()
    fun getKey(value: V): K?
    fun getValue(key: K): V?
}

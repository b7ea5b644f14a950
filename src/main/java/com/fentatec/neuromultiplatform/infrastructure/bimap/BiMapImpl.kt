/*
 * Keeps a one-to-one key-value mapping in two mutable maps, one per direction, so lookups either
 * way are direct; every mutation updates both maps to keep them mirrored.
 */
package com.fentatec.neuromultiplatform.infrastructure.bimap

internal class BiMapImpl<K, V> : BiMap<K, V> {

    private val map = mutableMapOf<K, V>()
    private val inverseMap = mutableMapOf<V, K>()

    override val size: Int
        get() = map.size

    override val keys: Set<K>
        get() = map.keys

    override val values: Set<V>
        get() = inverseMap.keys

    override fun put(key: K, value: V) {
        // Dropping the key's old pair and the value's old owner keeps pairs unique: with a→1 and
        // b→2, put(a, 2) leaves only a→2.
        removeByKey(key)
        removeByValue(value)
        map[key] = value
        inverseMap[value] = key
    }

    override fun removeByKey(key: K) {
        // The removed value locates the inverse entry; an absent key leaves both maps unchanged.
        val value = map.remove(key)
        value?.let { inverseMap.remove(it) }
    }

    override fun removeByValue(value: V) {
        val key = inverseMap.remove(value)
        key?.let { map.remove(it) }
    }

    override fun clear() {
        map.clear()
        inverseMap.clear()
    }

    override fun getKey(value: V): K? {
        return inverseMap[value]
    }

    override fun getValue(key: K): V? {
        return map[key]
    }
}

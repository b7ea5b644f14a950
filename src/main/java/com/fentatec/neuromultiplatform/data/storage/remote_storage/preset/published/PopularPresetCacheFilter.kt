/*
 * Filter for time-stamped cache entries: it captures the current time once at construction, so
 * every entry tested by one instance is aged against the same instant.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse

/** Matches cache entries older than the storage's cache lifetime. */
internal class PopularPresetCacheFilter(
    private val currentTimeMillis: Long,
    private val storage: PublishedPresetRemoteStorageImpl
) : (
        Map.Entry<String, Pair<Long, List<ParsePresetResponse>>>
) -> Boolean {
    /**
     * Example: now 10_000, stored 4_000, lifetime 5_000 gives an age of 6_000 > 5_000, so true; an
     * age exactly equal to the lifetime returns false.
     */
    override fun invoke(map: Map.Entry<String, Pair<Long, List<ParsePresetResponse>>>): Boolean =
        currentTimeMillis - map.value.first > storage.cacheLifetimeMillis
}

/*
 * Predicate that marks a cache entry, a timestamp paired with presets, as expired.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse

internal class FeedCacheExpiryFilter(
    private val currentTimeMillis: Long,
    private val storage: CommunityRemoteStorageImpl
) : (Map.Entry<String, Pair<Long, List<ParsePresetResponse>>>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, Pair<Long, List<ParsePresetResponse>>>): Boolean {
        // For example, stored at 1000, now 5000 and lifetime 3000 give age 4000, so the entry is
        // expired; an age exactly equal to the lifetime is kept.
        return currentTimeMillis - entry.value.first > storage.cacheLifetimeMillis
    }

}

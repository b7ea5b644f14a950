/*
 * Declares the suspend operations for reading community data (featured and full artist lists, a
 * feed of events and feed packs) and for submitting a follow. Every read returns a Result wrapping
 * an immutable list, and the follow returns a Result of Unit.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.community.Artist
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityEvent
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.infrastructure.result.Result

interface CommunityRemoteStorage {
    /**
     * Pages by startIndex and count; count is nullable here, unlike in getAllArtist.
     */
    suspend fun getFeaturedArtists(
        pedalTypes: kotlinx.collections.immutable.ImmutableList<PedalType>,
        startIndex: Int,
        count: Int?,
        searchValue: String?,
        pedalFilters: kotlinx.collections.immutable.ImmutableList<Int>?,
    ): Result<kotlinx.collections.immutable.ImmutableList<Artist>>

    suspend fun getAllArtist(
        pedalTypes: kotlinx.collections.immutable.ImmutableList<PedalType>,
        startIndex: Int,
        count: Int,
        searchValue: String?,
        pedalFilters: kotlinx.collections.immutable.ImmutableList<Int>?,
    ): Result<kotlinx.collections.immutable.ImmutableList<Artist>>

    /**
     * Filters by a list of followed user ids and a PresetFilter rather than nullable integer pedal
     * filters.
     */
    suspend fun getFeed(
        pedalTypes: kotlinx.collections.immutable.ImmutableList<PedalType>,
        startIndex: Int,
        count: Int,
        followingUserId: kotlinx.collections.immutable.ImmutableList<String>,
        searchValue: String?,
        presetFilters: PresetFilter,
    ): Result<kotlinx.collections.immutable.ImmutableList<CommunityEvent>>

    /**
     * Takes no paging or search arguments, and pedals arrive as Int values rather than PedalType.
     */
    suspend fun getFeedPacks(
        userPedals: kotlinx.collections.immutable.ImmutableList<Int>,
        followingUsers: kotlinx.collections.immutable.ImmutableList<String>,
        includeUnpublished: Boolean,
    ): Result<kotlinx.collections.immutable.ImmutableList<Pack>>

    /**
     * Takes an already built ParseBatch instead of user ids.
     */
    suspend fun followToUser(parseBatch: ParseBatch): Result<Unit>
}

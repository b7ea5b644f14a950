/*
 * Serves the community screens: paged flows of popular presets, featured artists, top users and a
 * mixed feed, plus a follow toggle. Presets and artist lists share one offset-based paging source,
 * built by pager, that hands each page's offset and size to a suspend fetch returning Result. The
 * feed has its own source keyed by page number that puts at most one pack ahead of a few remote
 * presets per page. Following sends a two-request Parse batch updating both users' info objects
 * together.
 */
package com.fentatec.neuromultiplatform.data.repo

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.fentatec.neuromultiplatform.common.firstOrNullWithTimeout
import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatchRequest
import com.fentatec.neuromultiplatform.data.parse.batch.ParseMethod
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.storage.remote_storage.community.CommunityRemoteStorage
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.community.Artist
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityEvent
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.CommunityRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import com.fentatec.neuromultiplatform.domain.usecases.community.GetFeedPagingDataUseCase
import com.fentatec.neuromultiplatform.domain.usecases.community.GetPopularPresetsPagingDataUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

private const val PAGER_PAGE_SIZE = 20

class CommunityRepoImpl constructor(
    internal val communityRemoteStorage: CommunityRemoteStorage,
    internal val pedalTypeRepo: PedalTypeRepo,
    internal val pedalRepo: PedalRepo,
    private val presetRepo: PublishedPresetRepo,
    internal val packsRepo: PacksRepo,
    internal val profileRepo: ProfileRepo,
    private val rateAppRequestRepo: RateAppRequestRepo,
    private val appSettingsRepo: AppSettingsRepo
) : CommunityRepo {

    /**
     * Shared by every pager here: generic sources receive 20 as loadSize, while the feed ignores
     * the load size and sets its own count.
     */
    private val pagingConfig = PagingConfig(pageSize = 20, initialLoadSize = 20)

    /**
     * Key for feed pages. load reads only presetOffset, as a page number rather than an item
     * offset, and each next key it builds sets that field alone.
     */
    private data class FeedPagingKey(
        val presetOffset: Int = 0,
        val packOffset: Int = 0,
        // leftover items
        val leftoverPacks: List<CommunityEvent.PackAdded> = emptyList(),
        val leftoverPresets: List<CommunityEvent.PresetAdded> = emptyList()
    )

    /**
     * Offset-based source: the key is the index of the first item, and the getItems lambda is
     * asked for loadSize items from there.
     */
    private class GenericPagingSource<T : Any>(
        private val getItems: suspend (offset: Int, limit: Int) -> com.fentatec.neuromultiplatform.infrastructure.result.Result<ImmutableList<T>>
    ) : PagingSource<Int, T>() {

        // Returning null means a refresh loads with a null key, which load turns into offset 0, so
        // refresh restarts at the top.
        override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
            val offset = params.key ?: 0
            val limit = params.loadSize

            // Worked case with loadSize 20: offset 0 gives prevKey null and nextKey 20; offset 40
            // gives prevKey 20 and nextKey 60; offset 20 gives prevKey null because 0 is not above
            // zero. An empty page ends forward paging.
            return when (val result = getItems(offset, limit)) {
                is Result.Success -> {
                    // Throws NullPointerException if a Success carries a null value.
                    val items = result.value!!
                    LoadResult.Page(
                        data = items,
                        prevKey = if (offset - params.loadSize > 0) offset - params.loadSize else null,
                        nextKey = if (items.isNotEmpty()) offset + limit else null
                    )
                }
                is Result.Error -> LoadResult.Error(result.error)
            }
        }
    }

    /**
     * Paged popular presets: each page's offset and size become the start index and count, with
     * the search and filters fixed for the life of this flow.
     */
    override fun getPopularPresetsPagingData(filterParams: GetPopularPresetsPagingDataUseCase.Params): Flow<PagingData<Preset>> =
        pager { offset, limit ->
            getPopularPresets(
                startItemIndex = offset,
                count = limit,
                searchValue = filterParams.search,
                presetFilters = filterParams.filters
            )
        }.flow

    /**
     * Reads the pedal catalog on every page load and throws if its first value is null; no search
     * or pedal filter is applied.
     */
    override fun getFeaturedArtistPagingData(): Flow<PagingData<Artist>> =
        pager { offset, limit ->
            val pedalTypes = pedalTypeRepo.getPedalCatalog().first()!!.pedalTypes
            communityRemoteStorage.getFeaturedArtists(
                pedalTypes = pedalTypes,
                count = limit,
                startIndex = offset,
                searchValue = null,
                pedalFilters = null
            )
        }.flow

    /**
     * Same catalog lookup as featured artists, but lists all artists matching searchValue; the
     * trailing positional argument is passed as null.
     */
    override fun getTopUsersPagingData(searchValue: String?): Flow<PagingData<Artist>> =
        pager { offset, limit ->
            val pedalTypes = pedalTypeRepo.getPedalCatalog().first()!!.pedalTypes
            communityRemoteStorage.getAllArtist(
                pedalTypes = pedalTypes,
                startIndex = offset,
                count = limit,
                searchValue = searchValue,
                null
            )
        }.flow

    /**
     * Each feed page n holds pack n of the filtered pack list, if any, followed by up to five
     * presets from the followed users' feed starting at preset n times five.
     */
    override fun getFeedPagingData(filterParams: GetFeedPagingDataUseCase.Params): Flow<PagingData<CommunityEvent>> {
        return Pager(
            config = pagingConfig,
            initialKey = FeedPagingKey()
        ) {
            object : PagingSource<FeedPagingKey, CommunityEvent>() {
                /**
                 * Refresh always restarts from the first page.
                 */
                override fun getRefreshKey(state: PagingState<FeedPagingKey, CommunityEvent>): FeedPagingKey? =
                    FeedPagingKey()

                override suspend fun load(params: LoadParams<FeedPagingKey>): LoadResult<FeedPagingKey, CommunityEvent> {
                    val currentKey = params.key ?: FeedPagingKey()
                    val limit = 5 // presets per page

                    val pageIndex = currentKey.presetOffset // Using presetOffset as the main index

                    // With no signed-in user the load yields one empty page with no keys, which
                    // ends the feed.
                    val currentUser = profileRepo.getCurrentUser() ?: return LoadResult.Page(emptyList(), null, null)
                    val pedalTypes = pedalTypeRepo.getPedalCatalog().first()!!.pedalTypes
                    val userPedals = pedalRepo.getPedals().first().map { it.type.productId }.toImmutableList()
                    val followingUsers = currentUser.following
                    // Only the first emission is used; an empty flow gives null and so no packs.
                    val packs = packsRepo.getAllPacks().firstOrNull()

                    // A pack qualifies if it uses one of the user's pedals or has a creator the
                    // user follows, and only admins see unpublished packs; newest come first, and
                    // loading or error states give no packs.
                    val addedPacks: ImmutableList<Pack> = when (packs) {
                        null -> persistentListOf()
                        is DataState.Success -> packs.value
                            .filter {
                                (it.pedals.any { pedal -> userPedals.contains(pedal) } ||
                                        it.creators.any { user -> followingUsers.contains(user) }) &&
                                        (currentUser.isAdmin || it.isPublished)
                            }
                            .sortedByDescending { pack -> pack.createdAt }
                            .toImmutableList()
                        is DataState.Error -> persistentListOf()
                        is DataState.Loading -> persistentListOf()
                    }

                    val packItemIndex = pageIndex
                    // One pack is shown per page, ahead of that page's presets
                    val nextPack = if (packItemIndex < addedPacks.size) {
                        // Example: page 2 shows the third pack of the sorted list; once the page
                        // index passes the list size, pages carry presets only.
                        CommunityEvent.PackAdded(addedPacks[packItemIndex].id, addedPacks[packItemIndex])
                    } else null

                    // limit is fixed at 5 whatever params.loadSize says, so page 2 starts at
                    // preset 10.
                    val presetOffset = pageIndex * limit

                    // An empty pedal-type filter is widened to every visible product id; the !!
                    // throws if that flow's first value is null.
                    val visibleProductIds = pedalTypeRepo.getVisibleProductIds().first()
                    val filterWithPedalTypes = filterParams.filters.copy(
                        pedalTypes = filterParams.filters.pedalTypes.ifEmpty { visibleProductIds!!.toImmutableList() }
                    )

                    // Without followed users no remote call is made and no presets come back, so
                    // the page is empty and the feed ends even when packs qualified.
                    val result = if (followingUsers.isNotEmpty()) {
                        communityRemoteStorage.getFeed(
                            pedalTypes = pedalTypes,
                            count = limit,
                            startIndex = presetOffset,
                            followingUserId = followingUsers,
                            searchValue = filterParams.search,
                            presetFilters = filterWithPedalTypes
                        )
                    } else {
                        Result.Success(persistentListOf<CommunityEvent>())
                    }

                    // Only preset events are kept, each rebuilt with the current user's like flag;
                    // a remote failure turns the whole load into an error.
                    val nextPresets = when (result) {
                        is Result.Success -> result.value!!
                            .filterIsInstance<CommunityEvent.PresetAdded>()
                            .map { CommunityEvent.PresetAdded(it.id, it.preset.likeCheck()) }
                        is Result.Error -> return LoadResult.Error(result.error)
                    }

                    // A pack is only shown alongside presets, so a page with no presets is empty.
                    val data = if (nextPresets.isNotEmpty()) {
                        buildList {
                            nextPack?.let { add(it) }
                            addAll(nextPresets)
                        }
                    } else emptyList()

                    val nextPageIndex = pageIndex + 1

                    // A full page of five presets means more may follow; a shorter one means the
                    // preset feed is used up.
                    val hasMorePresets = nextPresets.size == limit
                    val hasMorePacks = nextPageIndex < addedPacks.size

                    // Trace: page 0 returns 3 presets with 4 qualifying packs, so hasMorePresets
                    // is false but 1 < 4 keeps paging; page 1 asks for presets from offset 5 and,
                    // if none come back, its empty data ends the feed.
                    val nextKey = if (nextPresets.isNotEmpty() && (hasMorePresets || hasMorePacks)) {
                        FeedPagingKey(presetOffset = nextPageIndex)
                    } else null

                    // No prevKey: the feed only pages forward from the start.
                    return LoadResult.Page(
                        data = data,
                        prevKey = null,
                        nextKey = if (data.isNotEmpty()) nextKey else null
                    )
                }
            }
        }.flow
    }

    /**
     * Fills an empty pedal-type filter with the visible product ids, then asks the preset repo for
     * one page; the trailing !! throws if that repo returns null.
     */
    private suspend fun getPopularPresets(
        startItemIndex: Int,
        count: Int,
        searchValue: String?,
        presetFilters: PresetFilter
    ): Result<ImmutableList<Preset>> {
        val visibleProductIds = pedalTypeRepo.getVisibleProductIds().first()
        val filterWithPedalTypes = presetFilters.copy(
            pedalTypes = presetFilters.pedalTypes.ifEmpty { visibleProductIds!!.toImmutableList() }
        )
        return presetRepo.getPopularPreset(
            startIndex = startItemIndex,
            count = count,
            presetFilter = filterWithPedalTypes,
            searchValue = searchValue
        )!!
    }

    /**
     * Unpaged lookup from index 0 with a null count, filtered only by searchValue.
     */
    override suspend fun getFeaturedArtist(searchValue: String?): Result<ImmutableList<Artist>> {
        val pedalTypes = pedalTypeRepo.getPedalCatalog().first()!!.pedalTypes
        return communityRemoteStorage.getFeaturedArtists(
            pedalTypes = pedalTypes,
            startIndex = 0,
            count = null,
            searchValue = searchValue,
            pedalFilters = null
        )
    }

    /**
     * Toggles following: if the target's id is already in the current user's following list the
     * batch unfollows, otherwise it follows.
     */
    override suspend fun followToUser(targetUser: User): Result<Unit> {
        // A failed or null fetch returns Unauthorized without sending anything.
        val currentUser =
            when (val res = profileRepo.fetchCurrentUser()) {
                is Result.Success -> res.value!!
                is Result.Error, null -> return Result.Error(ErrorEntity.Network.Unauthorized)
            }

        // Unfollow: both requests target user-info objects by their info ids; the target's
        // followers count is decremented and the target's user id is removed from the current
        // user's following list.
        val batch = if (currentUser.following.contains(targetUser.id)) {
            // unfollow
            ParseBatch(
                requests = persistentListOf(
                    // update decrement target user followers count
                    ParseBatchRequest(
                        method = ParseMethod.PUT,
                        path = ParseClass.USER_INFO_OBJECT,
                        objectId = targetUser.info.id,
                        body = ParseBatchRequest.decrement(ParseField.FOLLOWERS_COUNT)
                    ),
                    // update removing following
                    ParseBatchRequest(
                        method = ParseMethod.PUT,
                        path = ParseClass.USER_INFO_OBJECT,
                        objectId = currentUser.info.id,
                        body = ParseBatchRequest.remove(
                            parseField = ParseField.FOLLOWING_USERS,
                            value = persistentListOf(targetUser.id)
                        )
                    )
                )
            )
        } else {
            // Only follows feed the rate-app counter; if isGuest gives no value within 10 seconds
            // the counter is skipped and the follow still proceeds.
            val isGuest = appSettingsRepo.isGuest.firstOrNullWithTimeout(10.toDuration(DurationUnit.SECONDS))
            if (isGuest != null) {
                rateAppRequestRepo.increaseFollowing(isGuest)
            }
            // follow
            ParseBatch(
                requests = persistentListOf(
                    // update increment target user followers count
                    ParseBatchRequest(
                        method = ParseMethod.PUT,
                        path = ParseClass.USER_INFO_OBJECT,
                        objectId = targetUser.info.id,
                        body = ParseBatchRequest.increment(ParseField.FOLLOWERS_COUNT)
                    ),
                    // update adding following
                    ParseBatchRequest(
                        method = ParseMethod.PUT,
                        path = ParseClass.USER_INFO_OBJECT,
                        objectId = currentUser.info.id,
                        body = ParseBatchRequest.addUnique(
                            parseField = ParseField.FOLLOWING_USERS,
                            value = persistentListOf(targetUser.id)
                        )
                    )
                )
            )
        }
        return communityRemoteStorage.followToUser(batch)
    }

    /**
     * Builds an offset pager starting at 0; the factory makes a fresh GenericPagingSource over the
     * same lambda whenever the pager needs a new source.
     */
    private fun <T : Any> pager(
        getItems: suspend (offset: Int, limit: Int) -> com.fentatec.neuromultiplatform.infrastructure.result.Result<ImmutableList<T>>
    ): Pager<Int, T> = Pager(
        config = pagingConfig,
        initialKey = 0,
        pagingSourceFactory = { GenericPagingSource(getItems) }
    )

    // Marks the preset as liked when the current user has liked it
    private suspend fun Preset.likeCheck(): Preset = profileRepo.getCurrentUser()?.let { user ->
        copy(likedByYou = user.likedPresets.contains(id))
    } ?: this
}

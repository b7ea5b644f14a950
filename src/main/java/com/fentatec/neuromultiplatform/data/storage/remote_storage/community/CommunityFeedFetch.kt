package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published.getPresetWithPresetType
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityEvent
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

internal suspend fun CoroutineScope.fetchFeed(
    impl: CommunityRemoteStorageImpl,
    followingUserId: ImmutableList<String>,
    presetFilters: PresetFilter,
    searchValue: String?,
    pedalTypes: ImmutableList<PedalType>,
    startIndex: Int,
    count: Int,
): Result<ImmutableList<CommunityEvent>> {
    // No followed users means no feed, so an empty success is returned without any query.
    if (followingUserId.isEmpty()) return Result.Success(persistentListOf())

    // objectId is appended as a second sort key, so rows with equal primary values keep one order
    // across pages.
    val sortMenu = when (presetFilters.sortType) {
        PresetFilter.SortType.DATE -> ParseField.CREATED_AT.fieldName
        PresetFilter.SortType.PRESET_NAME -> ParseField.NAME.fieldName
        PresetFilter.SortType.USER_NAME -> ParseField.USERNAME.fieldName
        PresetFilter.SortType.POPULARITY -> ParseField.LIKES_COUNT.fieldName
    } + ", " + ParseField.OBJECT_ID.fieldName

    // Keeps letters, digits and whitespace; a search shorter than the minimum length becomes empty
    val sanitizedSearchValue =
        searchValue?.filter { (it.isLetterOrDigit() || it.isWhitespace()) && searchValue.length >= impl.minSearchLength }?.trim()
            .orEmpty()

    val parseFilter = impl.getParseFilterForFeed(
        searchValue = sanitizedSearchValue,
        presetFilters = presetFilters,
        followingUserId = followingUserId,
        pedalTypes = pedalTypes
    )

    // One timestamp serves the cache expiry check, the debounce window and the stamp on newly
    // cached results.
    val currentTimestamp = Clock.System.now().toEpochMilliseconds()

    // An entry past the cache lifetime is not used, though it is read before the purge below.
    val cache = impl.cache[sanitizedSearchValue]?.takeIf { currentTimestamp - it.first <= impl.cacheLifetimeMillis }

    // Drops cached searches that have expired
    impl.cache.entries.removeAll { entry ->
        currentTimestamp - entry.value.first > impl.cacheLifetimeMillis
    }

    // The cache is used only for a non-blank search with a non-empty cached list and the same
    // filters as the last network load, and only for the first page, since only that page is
    // cached. The page is sliced locally to count items.
    if (startIndex == 0 && sanitizedSearchValue.isNotBlank() && cache != null && cache.second.isNotEmpty() && impl.lastPresetFilters == presetFilters) {
        return getPresetWithPresetType(
            parsePresetList = cache.second.take(count).toImmutableList(),
            pedalTypes = pedalTypes,
        ).run {
            // This return exits fetchFeed with the mapped cached page, so the network path below
            // is skipped.
            return when (this) {
                is Result.Success -> Result.Success(
                    this.value!!.map {
                        CommunityEvent.PresetAdded(
                            id = it.id,
                            preset = it,
                        )
                    }.toImmutableList()
                )

                is Result.Error -> Result.Error(
                    this.error
                )
            }
        }
    }

    return impl.mutex.withLock {
        val timestampBound = currentTimestamp - impl.debounceTimeMillis

        // A first-page request for the same search and filters again within debounceTimeMillis of
        // the last call gets Error(Unknown) instead of results.
        if (startIndex == 0 && impl.lastCallTimestamp > timestampBound && sanitizedSearchValue == impl.lastSearchValue && presetFilters == impl.lastPresetFilters) {
            return@withLock Result.Error(ErrorEntity.Unknown)
        }

        // Recorded before loading, so a failed load still debounces an immediate repeat.
        impl.lastSearchValue = sanitizedSearchValue
        impl.lastCallTimestamp = currentTimestamp

        async {
            impl.feedPresetDeferred(
                presetFilters = presetFilters,
                sort = sortMenu,
                parseFilterFields = parseFilter,
                count = count,
                startIndex = startIndex
            )
        }.await().let { presetsResult ->
            when (presetsResult) {
                is Result.Success -> {
                    val parsePresets = presetsResult.value!!
                    // Each successful first-page load replaces the cache entry for this search text
                    // with this page only, stamped with its load time.
                    if (startIndex == 0) {
                        // Pages cached under other filters no longer apply.
                        if (impl.lastPresetFilters != presetFilters) impl.cache.clear()
                        impl.cache[sanitizedSearchValue] =
                            currentTimestamp to parsePresets

                        // Updated only on success, so a failed load leaves the cache tied to the
                        // previous filters.
                        impl.lastPresetFilters = presetFilters
                    }
                    getPresetWithPresetType(
                        parsePresetList = parsePresets,
                        pedalTypes = pedalTypes,
                    )
                }

                is Result.Error -> Result.Error(presetsResult.error)
            }
        }.let {
            when (it) {
                is Result.Success -> {
                    Result.Success(
                        it.value!!.map {
                            CommunityEvent.PresetAdded(
                                id = it.id,
                                preset = it,
                            )
                        }.toImmutableList()
                    )
                }

                is Result.Error -> {
                    Result.Error(
                        it.error
                    )
                }
            }
        }
    }
}

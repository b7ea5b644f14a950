package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter.SortType
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock

/**
 * Returns one page of presets for the search, serving it from the per-search cache when it can,
 * otherwise fetching from the server.
 */
internal suspend fun PublishedPresetRemoteStorageImpl.getPopularPreset(
    searchValue: String?,
    presetFilters: PresetFilter,
    startIndex: Int,
    count: Int,
    pedalTypes: ImmutableList<PedalType>,
): Result<ImmutableList<Preset>> = withContext(Dispatchers.Default) {
    // A search value shorter than the minimum length is reduced to an empty search
    val sanitizedSearchValue = searchValue
        ?.filter { (it.isLetterOrDigit() || it.isWhitespace()) && searchValue.length >= minSearchLength }
        ?.trim()
        ?: ""

    val currentTimestamp = Clock.System.now().toEpochMilliseconds()
    val cacheKey = sanitizedSearchValue
    val cachedEntry = cache[cacheKey]?.takeIf { it.first >= currentTimestamp - cacheLifetimeMillis }

    // Entries older than cacheExpirationTimeMillis are pruned on every call.
    cache.entries.removeAll {
        it.value.first < currentTimestamp - cacheLifetimeMillis
    }

    // The cache (the pages fetched so far, in order) is used only for a non-blank search with an
    // entry reaching past startIndex and the same filters as the last successful fetch. The page
    // is sliced from the cached list, e.g. startIndex 20 and count 10 give items 20 to 29.
    val responseFromCache = if (
        sanitizedSearchValue.isNotBlank()
        && cachedEntry?.second?.isNotEmpty() == true
        && cachedEntry.second.size > startIndex
        && lastPresetFilters == presetFilters
    ) {
        val nextPage = cachedEntry.second.drop(startIndex).take(count).toImmutableList()
        getPresetWithPresetType(nextPage, pedalTypes)
    } else {
        null
    }

    responseFromCache ?: mutex.withLock {
        // Repeating the same search (its first page, same filters) within debounceTimeMillis of the last network
        // call yields Error(Unknown) rather than a second fetch. The timestamp is set before
        // fetching, so a failed fetch still counts.
        if (
            lastCallTimestamp > currentTimestamp - debounceTimeMillis
            && sanitizedSearchValue == lastSearchValue && startIndex == 0
            && presetFilters == lastPresetFilters
        ) {
            return@withContext Result.Error(ErrorEntity.Unknown)
        }

        lastSearchValue = sanitizedSearchValue
        lastCallTimestamp = currentTimestamp

        val filter = getParseFilterForPreset(sanitizedSearchValue, presetFilters, pedalTypes)
        val sortField = when (presetFilters.sortType) {
            SortType.DATE -> ParseField.CREATED_AT.fieldName
            SortType.PRESET_NAME -> ParseField.NAME.fieldName
            SortType.USER_NAME -> ParseField.USERNAME.fieldName
            SortType.POPULARITY -> ParseField.LIKES_COUNT.fieldName
        }
        // objectId acts as a tie-breaker, so items with equal sort values keep a stable order
        // between pages.
        val sortStr = "$sortField, ${ParseField.OBJECT_ID.fieldName}"

        val presets =  async {
            PopularPresetDeferred(this@getPopularPreset, presetFilters, filter, sortStr, count, startIndex)(this)
        }.await()

        return@withLock when (presets) {
            is Result.Success -> {
                val presetList = presets.value!!
                // The cache key is the search value alone. Filters are tracked separately through
                // lastPresetFilters.
                if (lastPresetFilters != presetFilters) cache.clear()
                val previousList = cache[cacheKey]?.second.orEmpty()
                if (previousList.size >= startIndex) {
                    cache[cacheKey] = currentTimestamp to previousList.take(startIndex) + presetList
                }
                lastPresetFilters = presetFilters
                getPresetWithPresetType(presetList, pedalTypes)
            }
            is Result.Error -> Result.Error(presets.error)
        }
    }
}

internal fun getPopularPresetBlock(
    searchValue: String?,
    publishedPresetRemoteStorageImpl: PublishedPresetRemoteStorageImpl,
    presetFilters: PresetFilter,
    startIndex: Int,
    count: Int,
    pedalTypes: ImmutableList<PedalType>,
): suspend kotlinx.coroutines.CoroutineScope.() -> Result<ImmutableList<Preset>> = {
    publishedPresetRemoteStorageImpl.getPopularPreset(searchValue, presetFilters, startIndex, count, pedalTypes)
}

/*
 * Requests one page of published presets, with each preset's user info object included. The sort
 * field comes from the caller, and the sort direction comes from the filter's sortingOrderType.
 * count and startIndex select the page. The prepared ParseFilterFields are sent only when they
 * hold something, and the query runs through makeAuthorizedQuery, which supplies the session
 * token.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.CoroutineScope

internal class PopularPresetDeferred(
    private val storage: PublishedPresetRemoteStorageImpl,
    private val presetFilters: PresetFilter,
    private val parseFilterFields: ParseFilterFields,
    private val sort: String,
    private val count: Int,
    private val startIndex: Int,
) {
    /**
     * Only SortingOrderType.DESCENDING sets sortByDescending; any other order type sorts
     * ascending. count is passed as pageSize and startIndex as itemsCount, so count 20 with
     * startIndex 40 asks for 20 presets starting after the first 40.
     */
    suspend operator fun invoke(scope: CoroutineScope): Result<ImmutableList<ParsePresetResponse>> =
        storage.queryApi.makeAuthorizedQuery(
            PopularPresetGetAll(
                query = storage.queryApi,
                sortByDescending = presetFilters.sortingOrderType == PresetFilter.SortingOrderType.DESCENDING,
                keys = null,
                parseClass = ParseClass.PRESET_PUBLISHED,
                include = ParseClass.USER_INFO_OBJECT,
                fieldForSortName = sort,
                pageSize = count,
                itemsCount = startIndex,
                filteringFields = parseFilterFields.run {
                    // An empty filter set becomes null, so getAll receives no filter string
                    // instead of a serialized empty one.
                    if (isNotEmpty()) this else null
                }
            )
        )
}

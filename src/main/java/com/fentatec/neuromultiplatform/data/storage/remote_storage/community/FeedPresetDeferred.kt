/*
 * Loads one page of published presets, which may be filtered and sorted, through an authorized
 * query. The session token goes to getAll together with the user info class name in its fourth
 * argument. The JSON reply is decoded into an immutable list, and the whole Result is returned so
 * callers handle errors themselves.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

internal suspend fun CommunityRemoteStorageImpl.feedPresetDeferred(
    presetFilters: PresetFilter,
    sort: String?,
    parseFilterFields: ParseFilterFields?,
    count: Int, startIndex: Int
): Result<ImmutableList<ParsePresetResponse>> {
    // Any order other than DESCENDING leaves the sort field unprefixed. For example, sort
    // "createdAt" with DESCENDING becomes "-createdAt", and a null sort stays null whatever the
    // order.
    val sortByDescending = presetFilters.sortingOrderType == PresetFilter.SortingOrderType.DESCENDING
    val pageSize: Int? = count
    // count and startIndex reach getAll unchanged as the two arguments after the sort field.
    val itemsCount: Int? = startIndex
    return queryApi.makeAuthorizedQuery { sessionToken ->
        // A leading "-" on the sort field requests descending order
        val preparedFieldForSortName = sort?.let { (if (sortByDescending) "-" else "") + it }
        val result = queryApi.queryApi.getAll(
            sessionToken,
            ParseClass.PRESET_PUBLISHED.className,
            parseFilterFields?.toString(),
            ParseClass.USER_INFO_OBJECT.className,
            preparedFieldForSortName,
            pageSize,
            itemsCount,
            null
        )
        // The raw text is decoded as a multiple-result wrapper, and only its results list is kept.
        queryApi.json.decodeFromString(
            ParseMultipleResult.serializer(ParsePresetResponse.serializer()),
            result
        ).results.toImmutableList()
    }

}

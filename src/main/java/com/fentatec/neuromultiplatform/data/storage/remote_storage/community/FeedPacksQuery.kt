/*
 * Fetches one page of pack rows from a Parse class through the query API and decodes them into an
 * immutable list. Caller arguments become query parameters: the sort field, the requested keys and
 * the filter, which is sent as its toString text.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePackResponse
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Sends a single getAll request, decodes the JSON body as ParseMultipleResult of ParsePackResponse
 * and returns only its results list.
 */
internal suspend fun ParseQuery.getAllFeedPacks(
    sessionToken: String,
    fieldForSortName: String?,
    sortByDescending: Boolean,
    keys: ImmutableList<String>?,
    parseClass: ParseClass,
    filteringFields: ParseFilterFields?,
    include: ParseClass?,
    pageSize: Int?,
    itemsCount: Int?,
): ImmutableList<ParsePackResponse> {
    // A leading minus requests descending order, so createdAt becomes -createdAt; a null field
    // leaves order null.
    val preparedFieldForSortName = fieldForSortName?.let { (if (sortByDescending) "-" else "") + it }
    // For example, name and likes become "name,likes".
    val parseKeys = keys?.joinToString(",")

    // pageSize is sent as limit, the number of rows, and itemsCount as skip, the number of rows
    // skipped.
    return queryApi.getAll(
        sessionToken = sessionToken,
        className = parseClass.className,
        where = filteringFields?.toString(),
        include = include?.className,
        order = preparedFieldForSortName,
        limit = pageSize,
        skip = itemsCount,
        keys = parseKeys,
    )
        .let { json.decodeFromString<ParseMultipleResult<ParsePackResponse>>(string = it) }
        .let { it.results }
        .toImmutableList()
}

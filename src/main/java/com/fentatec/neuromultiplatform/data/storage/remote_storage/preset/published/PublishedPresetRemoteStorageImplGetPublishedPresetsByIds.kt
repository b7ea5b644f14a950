/*
 * Queries Parse objects of a given class through the REST query endpoint and decodes them as
 * preset responses. Optional arguments become query strings for sort order, selected keys, the
 * where filter, an included class, limit and skip, which go to queryApi.getAll with the session
 * token.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * pageSize is sent as limit and itemsCount as skip, so pageSize 20 with itemsCount 40 returns the
 * third page of twenty.
 */
suspend fun ParseQuery.getPublishedPresetsByIds(
    fieldForSortName: String? = null,
    sortByDescending: Boolean = false,
    keys: ImmutableList<Any>? = null,
    parseClass: ParseClass,
    filteringFields: ParseFilterFields? = null,
    include: ParseClass? = null,
    pageSize: Int? = null,
    itemsCount: Int? = null,
    sessionToken: String,
): ImmutableList<ParsePresetResponse> {
    // A leading "-" asks the Parse REST API for descending order.
    val fieldForSortNameWithOrder = fieldForSortName?.let {
        // sortByDescending has no effect when fieldForSortName is null, because no order is sent.
        if (sortByDescending) "-$it" else it
    }
    // Keys are sent as one comma-separated list.
    val keysString = keys?.joinToString(",")
    val filteringFieldsStr: String? = filteringFields?.toString()
    // Only the included class's name is sent.
    val includeStr: String? = include?.className
    // Null parameters are passed through as null.
    val response = queryApi.getAll(
        sessionToken = sessionToken,
        className = parseClass.className,
        where = filteringFieldsStr,
        include = includeStr,
        order = fieldForSortNameWithOrder,
        limit = pageSize,
        skip = itemsCount,
        keys = keysString
    )

    // Only the results array of the response is kept.
    return json.decodeFromString<ParseMultipleResult<ParsePresetResponse>>(response).results
        .toImmutableList()
}

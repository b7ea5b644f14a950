/*
 * Queries one Parse class for ParseUserDeletionRecord items with a session token, optional filter,
 * include, key list, sort field and paging. It decodes the JSON text that queryApi.getAll returns
 * and hands back only the results list, made immutable.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserDeletionRecord
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

@Suppress("LongParameterList")
suspend fun ParseQuery.getIsUserDeletedGetAll(
    sessionToken: String,
    fieldForSortName: String?,
    sortByDescending: Boolean,
    keys: ImmutableList<String>?,
    parseClass: ParseClass,
    filteringFields: ParseFilterFields?,
    include: ParseClass?,
    pageSize: Int?,
    itemsCount: Int?,
): ImmutableList<ParseUserDeletionRecord> {
    // A leading "-" on the sort field requests descending order
    val preparedFieldForSortName = fieldForSortName?.let { if (sortByDescending) "-$it" else it }
    // Null keys are passed on as null, so no key restriction is sent; ["objectId", "deleted"]
    // becomes "objectId,deleted".
    val parseKeys = keys?.joinToString(",")
    // The filter is sent as filteringFields.toString(). The page size maps to limit and itemsCount
    // maps to skip, so 10 and 0 request the first ten records.
    return json.decodeFromString(
        ParseMultipleResult.serializer(ParseUserDeletionRecord.serializer()),
        queryApi.getAll(
            sessionToken = sessionToken,
            className = parseClass.className,
            where = filteringFields?.toString(),
            include = include?.className,
            order = preparedFieldForSortName,
            limit = pageSize,
            skip = itemsCount,
            keys = parseKeys,
        ),
    ).results.toImmutableList()
}

/*
 * Runs a filtered, sorted and paged query on one Parse class with a session token. It decodes the
 * returned JSON text, using the shared json instance, into ParseUserDeletionRecord items and
 * returns them as an immutable list.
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
suspend fun ParseQuery.checkCredentialsGetAll(
    sessionToken: String,
    fieldForSortName: String?,
    sortByDescending: Boolean,
    keys: ImmutableList<String>?,
    parseClass: ParseClass,
    filteringFields: ParseFilterFields?,
    include: ParseClass?,
    pageSize: Int?,
    itemsCount: Int?
): ImmutableList<ParseUserDeletionRecord> {
    // A leading "-" on the sort field requests descending order
    val preparedFieldForSortName = fieldForSortName?.let { if (sortByDescending) "-$it" else it }
    // A null keys stays null; otherwise the names are joined with commas and no spaces, so ["a",
    // "b"] becomes "a,b".
    val parseKeys = keys?.joinToString(",")
    // pageSize is sent as limit and itemsCount as skip, so 20 and 40 ask for the third page of 20;
    // sortByDescending has no effect when fieldForSortName is null.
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

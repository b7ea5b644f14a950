/*
 * Loads Parse users with an optional sort key, filter, included class and paging, and decodes the
 * JSON reply into an immutable list. Unlike the other queries in this package, it calls the given
 * ParseQuery directly rather than through makeAuthorizedQuery and passes no session token, so any
 * failure in the request or decoding propagates instead of coming back as a Result.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserResponse
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Sort key trace: "createdAt" with sortByDescending true gives "-createdAt", with false gives
 * "createdAt"; a null field gives null whatever the flag.
 */
internal suspend fun getAllUsers(
        fieldForSortName: String?,
        sortByDescending: Boolean,
        query: ParseQuery,
        filteringFields: ParseFilterFields?,
        include: ParseClass?,
        pageSize: Int?,
        itemsCount: Int?,
): ImmutableList<ParseUserResponse> {
    // A "-" prefix on the sort field means descending order
    val preparedFieldForSortName =
            fieldForSortName?.let { (if (sortByDescending) "-" else "") + fieldForSortName }
    // Absent filters or include are sent as null; include is sent by its class name.
    return query.json.decodeFromString(
            ParseMultipleResult.serializer(ParseUserResponse.serializer()),
            query.queryApi.getAllUsers(
                    filteringFields?.toString(),
                    include?.className,
                    preparedFieldForSortName,
                    pageSize,
                    itemsCount
            )
    ).results.toImmutableList()
}

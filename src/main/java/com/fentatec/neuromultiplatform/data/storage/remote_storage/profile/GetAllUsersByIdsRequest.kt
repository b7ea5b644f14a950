/*
 * Fetches one page of users from the users endpoint and decodes the wrapped result list. The
 * filter, include class, sort, page size and item count are fixed at construction, so every invoke
 * issues the same query.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserResponse
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

internal class GetAllUsersByIdsRequest(
    private val fieldForSortName: String?,
    private val sortByDescending: Boolean,
    private val parseQuery: ParseQuery,
    private val filteringFields: ParseFilterFields?,
    private val include: ParseClass?,
    private val pageSize: Int?,
    private val itemsCount: Int?,
) {
    // The users endpoint is called without the session token.
    @Suppress("UNUSED_PARAMETER")
    suspend operator fun invoke(sessionToken: String): ImmutableList<ParseUserResponse> {
        // A leading minus asks for descending order. For example, "createdAt" with
        // sortByDescending true becomes "-createdAt", and with false it stays "createdAt". A null
        // field name yields null, and sortByDescending is then ignored.
        val preparedFieldForSortName =
            fieldForSortName?.let { (if (sortByDescending) "-" else "") + it }

        return parseQuery.queryApi
            .getAllUsers(
                filteringFields?.toString(),
                include?.className,
                preparedFieldForSortName,
                pageSize,
                itemsCount
            )
            .let {
                // The response is a JSON string holding a ParseMultipleResult envelope. Only its
                // results list is kept, copied into an immutable list.
                parseQuery.json.decodeFromString(
                    ParseMultipleResult.serializer(ParseUserResponse.serializer()),
                    it
                )
            }
            .results.toImmutableList()
    }
}

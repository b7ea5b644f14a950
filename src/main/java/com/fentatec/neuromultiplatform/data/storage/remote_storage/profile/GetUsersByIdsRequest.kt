/*
 * Queries objects of the given Parse class with an optional filter, include class, sort, paging
 * and key projection, sending the session token. It decodes the page into
 * ParseUserInfoObjectResponse items. Everything except the token is fixed at construction, so
 * repeated invokes issue the same query.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

internal class GetUsersByIdsRequest(
    private val fieldForSortName: String?,
    private val sortByDescending: Boolean,
    private val keys: ImmutableList<String>?,
    private val parseQuery: ParseQuery,
    private val parseClass: ParseClass,
    private val filteringFields: ParseFilterFields?,
    private val include: ParseClass?,
    private val pageSize: Int?,
    private val itemsCount: Int?
) {
    suspend operator fun invoke(sessionToken: String): ImmutableList<ParseUserInfoObjectResponse> {
        // A leading minus marks descending order: "updatedAt" becomes "-updatedAt" when
        // sortByDescending is true. A null field name gives null.
        val preparedFieldForSortName =
            fieldForSortName?.let { (if (sortByDescending) "-" else "") + it }

        // Field names to return are joined with commas, so ["username", "email"] becomes
        // "username,email". Null keys pass null.
        val parseKeys = keys?.joinToString(",")

        return parseQuery.queryApi
            .getAll(
                sessionToken,
                parseClass.className,
                filteringFields?.toString(),
                include?.className,
                preparedFieldForSortName,
                pageSize,
                itemsCount,
                parseKeys
            )
            .let {
                // Only the results list of the decoded ParseMultipleResult envelope is returned,
                // as an immutable list.
                parseQuery.json.decodeFromString(
                    ParseMultipleResult.serializer(ParseUserInfoObjectResponse.serializer()),
                    it
                )
            }
            .results.toImmutableList()
    }
}

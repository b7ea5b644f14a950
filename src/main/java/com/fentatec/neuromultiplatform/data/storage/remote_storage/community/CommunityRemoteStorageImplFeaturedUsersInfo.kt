/*
 * Fetches a page of user info objects for the community area, with optional filters, sort order,
 * page size and start offset. The request runs inside makeAuthorizedQuery, which hands a session
 * token to the block and returns a Result, so the raw reply is decoded into ParseMultipleResult
 * and unwrapped to its results list within that block.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * sort, count and startIndex go to getAll unchanged; a null sort or count is passed on as null.
 */
internal suspend fun CommunityRemoteStorageImpl.getFeaturedUsersInfo(
        filters: ParseFilterFields,
        sort: String?,
        count: Int?,
        startIndex: Int
): Result<ImmutableList<ParseUserInfoObjectResponse>> {
    // Empty filters are not sent at all
    val filteringFields = filters.takeIf { it.isNotEmpty() }
    return queryApi.makeAuthorizedQuery { sessionToken ->
        queryApi.json.decodeFromString(
                ParseMultipleResult.serializer(ParseUserInfoObjectResponse.serializer()),
                queryApi.queryApi.getAll(
                        sessionToken,
                        ParseClass.USER_INFO_OBJECT.className,
                        filteringFields?.toString(),
                        null,
                        sort,
                        count,
                        startIndex,
                        null
                )
        ).results.toImmutableList()
    }
}

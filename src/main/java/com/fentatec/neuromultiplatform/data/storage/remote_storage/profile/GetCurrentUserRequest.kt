/*
 * Reads a single object of the given Parse class by objectId with the caller's session token and
 * decodes the returned JSON string into a ParseUserInfoObjectResponse.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse

internal class GetCurrentUserRequest(
    private val parseQuery: ParseQuery,
    private val parseClass: ParseClass,
    private val objectId: String
) {
    suspend operator fun invoke(sessionToken: String): ParseUserInfoObjectResponse {
        // The target object comes from the constructor's objectId, not from the session token.
        return parseQuery.queryApi
            .get(
                sessionToken,
                parseClass.className,
                objectId
            )
            .let { parseQuery.json.decodeFromString(ParseUserInfoObjectResponse.serializer(), it) }
    }
}

/*
 * Reads one object of the given Parse class by the objectId fixed at construction, sending the
 * session token, and decodes the JSON string into a ParseUserInfoObjectResponse.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse

internal class GetUserByIdRequest(
    private val parseQuery: ParseQuery,
    private val parseClass: ParseClass,
    private val objectId: String
) {
    suspend operator fun invoke(sessionToken: String): ParseUserInfoObjectResponse {
        // Decoding uses the shared parseQuery.json configuration rather than a Json built per
        // call.
        return parseQuery.queryApi
            .get(sessionToken, parseClass.className, objectId)
            .let { parseQuery.json.decodeFromString(ParseUserInfoObjectResponse.serializer(), it) }
    }
}

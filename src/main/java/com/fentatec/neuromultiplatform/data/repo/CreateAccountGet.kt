/*
 * Fetches one object by objectId from the given Parse class using the session token, and decodes
 * the returned JSON text into a ParseUserInfoObjectResponse with the shared json instance.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse

suspend fun ParseQuery.createAccountGet(
    sessionToken: String,
    parseClass: ParseClass,
    objectId: String,
): ParseUserInfoObjectResponse =
    json.decodeFromString(
        ParseUserInfoObjectResponse.serializer(),
        queryApi.get(
            sessionToken = sessionToken,
            className = parseClass.className,
            objectId = objectId,
        ),
    )

/*
 * Fetches one object by id from the given Parse class through queryApi.get and decodes the
 * returned string into a user-info response with the query's shared json; decoding errors
 * propagate to the caller.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse

private suspend fun ParseQuery.getParseUserInfo(
    sessionToken: String,
    parseClass: ParseClass,
    objectId: String,
): ParseUserInfoObjectResponse = json.decodeFromString(
    deserializer = ParseUserInfoObjectResponse.serializer(),
    string = queryApi.get(
        sessionToken = sessionToken,
        className = parseClass.className,
        objectId = objectId
    )
)

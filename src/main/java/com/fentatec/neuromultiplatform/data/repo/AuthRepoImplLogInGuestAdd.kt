/*
 * Serializes a user-info object with a Json encoder built per call and posts it through
 * queryApi.add as a new object of the given Parse class.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessAddingResponse
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

private suspend fun ParseQuery.addParseObject(
    sessionToken: String,
    parseClass: ParseClass,
    newObject: ParseUserInfoObjectResponse,
    encodeDefault: Boolean
): SuccessAddingResponse = queryApi.add(
    sessionToken = sessionToken,
    className = parseClass.className,
    newObject = Json {
        // When false, properties still holding their default values are left out of the JSON.
        encodeDefaults = encodeDefault
        isLenient = true
        ignoreUnknownKeys = true
    }.encodeToString(newObject)
)

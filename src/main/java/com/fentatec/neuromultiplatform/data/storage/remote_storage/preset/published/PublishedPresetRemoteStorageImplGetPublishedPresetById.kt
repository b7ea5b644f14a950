/*
 * Fetches one object of the given Parse class by its id through the query API, using the session
 * token, and decodes the returned text into a ParsePresetResponse.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse

suspend fun ParseQuery.getPublishedPresetById(
    parseClass: ParseClass,
    objectId: String,
    sessionToken: String,
): ParsePresetResponse {
    val response = queryApi.get(
        sessionToken = sessionToken,
        className = parseClass.className,
        objectId = objectId,
    )

    // Decoding errors are not caught here and reach the caller as exceptions.
    return json.decodeFromString<ParsePresetResponse>(response)
}

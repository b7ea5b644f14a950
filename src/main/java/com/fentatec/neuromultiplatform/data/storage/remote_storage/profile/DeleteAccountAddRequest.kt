/*
 * Serializes one fixed ParseUserDeletionRecord to JSON and adds it as a new object of the given
 * Parse class using the caller's session token. The typed reply from add is returned unchanged.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserDeletionRecord
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessAddingResponse
import kotlinx.serialization.json.Json

internal class DeleteAccountAddRequest(
    private val parseQuery: ParseQuery,
    private val parseClass: ParseClass,
    private val newObject: ParseUserDeletionRecord,
    private val encodeDefault: Boolean
) {
    suspend operator fun invoke(sessionToken: String): SuccessAddingResponse {
        // A new Json is built on every call so that the constructor's encodeDefault flag decides
        // whether properties still at their default values are written into the body.
        return Json {
            encodeDefaults = encodeDefault
            isLenient = true
            ignoreUnknownKeys = true
        }
            .encodeToString(ParseUserDeletionRecord.serializer(), newObject)
            .let { parseQuery.queryApi.add(sessionToken, parseClass.className, it) }
    }
}

/*
 * Creates one preset in a Parse class by serializing it to a JSON string and sending that, with
 * the session token and class name, to the query API's add call.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePreset
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessAddingResponse
import kotlinx.serialization.json.Json

internal class PresetAddRequest(
    private val parseQuery: ParseQuery,
    private val parseClass: ParseClass,
    private val newObject: ParsePreset,
    private val encodeDefault: Boolean,
) {

    suspend operator fun invoke(sessionToken : String) : SuccessAddingResponse {
        // encodeDefault decides whether fields still at their default values are written into the
        // JSON.
        return parseQuery.queryApi.add(
            sessionToken,
            parseClass.className,
            Json { encodeDefaults = encodeDefault ; isLenient = true ; ignoreUnknownKeys = true }.encodeToString(ParsePreset.serializer(), newObject)
        )
    }
}

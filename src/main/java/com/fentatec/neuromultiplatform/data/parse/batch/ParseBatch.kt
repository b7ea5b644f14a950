/*
 * Turns an ordered list of ParseBatchRequest values into one JSON object whose "requests" array
 * holds each request's method, class path and body.
 */
package com.fentatec.neuromultiplatform.data.parse.batch

import kotlinx.collections.immutable.ImmutableList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Request order is kept in the "requests" array.
 */
class ParseBatch(private val requests: ImmutableList<ParseBatchRequest>) {

    /**
     * Each call builds a new object; an empty list gives an empty "requests" array.
     */
    fun toParse(): JsonObject = buildJsonObject {
        putJsonArray("requests") {
            requests.forEach { r ->
                val pathEnd: String = r.path.className + "${if (r.objectId != null) "/${r.objectId}" else ""}"
                add(buildJsonObject {
                    put("method", r.method.value)
                    // With className "Post", objectId "abc" gives "/parse/classes/Post/abc", while
                    // a null objectId gives "/parse/classes/Post".
                    put("path", "/parse/classes/$pathEnd")
                    put("body", r.body)
                })
            }
        }
    }
}

/*
 * Describes one operation in a Parse batch request: an HTTP method, a target class, an optional
 * object id and a JSON body. The companion helpers build bodies for Parse atomic operations. Each
 * returns an object keyed by the field name, holding an "__op" descriptor, so each body changes
 * only that one field.
 */
package com.fentatec.neuromultiplatform.data.parse.batch

import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import kotlinx.collections.immutable.ImmutableList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addAll
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

data class ParseBatchRequest(
    val method: ParseMethod,
    val path: ParseClass,
    val objectId: String? = null,
    val body: JsonObject
) {

    companion object {

        fun increment(parseField: ParseField): JsonObject = buildJsonObject {
            put(parseField.fieldName, buildJsonObject {
                put("__op", "Increment")
                // The step is fixed at one; callers cannot choose another amount here.
                put("amount", 1)
            })
        }

        // Parse has no decrement operation; a negative increment is used instead
        fun decrement(parseField: ParseField): JsonObject = buildJsonObject {
            put(parseField.fieldName, buildJsonObject {
                put("__op", "Increment")
                put("amount", -1)
            })
        }

        fun addUnique(parseField: ParseField, value: ImmutableList<String>): JsonObject = buildJsonObject {
            put(parseField.fieldName, buildJsonObject {
                put("__op", "AddUnique")
                // Every list entry becomes a JSON string in "objects"; the server appends only
                // values the array lacks, and an empty list sends an empty array.
                putJsonArray("objects") {
                    addAll(value)
                }
            })
        }

        fun remove(parseField: ParseField, value: ImmutableList<String>): JsonObject = buildJsonObject {
            put(parseField.fieldName, buildJsonObject {
                put("__op", "Remove")
                // Parse drops every occurrence of each listed value from the stored array.
                putJsonArray("objects") {
                    addAll(value)
                }
            })
        }
    }
}

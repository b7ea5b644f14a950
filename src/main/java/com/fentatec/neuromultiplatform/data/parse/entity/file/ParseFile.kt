/*
 * Serializable file reference whose type field is written and read under the key __type, alongside
 * name and url.
 */
package com.fentatec.neuromultiplatform.data.parse.entity.file

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParseFile private constructor(
    @SerialName("__type") val type: String,
    val name: String,
    val url: String,
) {
    /**
     * Callers can only build instances through this constructor, which fixes type to "File".
     */
    constructor(name: String, url: String) : this(
        type = "File",
        name = name,
        url = url
    )
}

/*
 * Serializable file result that gives the file's URL and its name.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseFileResponse(
    val url: String,
    val name: String
)

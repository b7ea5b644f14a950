/*
 * Serializable generic wrapper for a JSON object whose results field holds a list.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseMultipleResult<T>(
    val results: List<T>,
)

/*
 * Serializable wrapper holding a date as a single iso string.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseDate(val iso: String)

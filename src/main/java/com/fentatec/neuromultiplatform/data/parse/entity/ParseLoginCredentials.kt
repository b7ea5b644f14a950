/*
 * Serializable username and password pair, encoded by kotlinx.serialization as two string fields.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseLoginCredentials(
    val username: String,
    val password: String,
)

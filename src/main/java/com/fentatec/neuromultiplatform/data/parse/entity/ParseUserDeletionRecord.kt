/*
 * Serializable record holding a single user id string.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseUserDeletionRecord(
    val userId: String
)

/*
 * Folder record that kotlinx.serialization turns to and from text.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing moveTimestamp or isDeleted becomes 0 or false; all other properties
 * must be present.
 */
@Serializable
data class ParseFolderResponse(
    val objectId: String,
    val localId: String,
    val name: String,
    val parentID: String,
    val createdAt: String,
    val updatedTimestamp: Long,
    val moveTimestamp: Long = 0,
    val isDeleted: Boolean = false,
)

/*
 * Holds one comment record decoded by kotlinx.serialization, with nested creator user info and
 * visibility and verification flags.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/**
 * Missing isHidden or isVerified keys decode as false, but any other missing field makes decoding
 * fail.
 */
@Serializable
data class ParseCommentResponse(
    val objectId: String,
    val commentText: String,
    val creatorID: String,
    val userObject: ParseUserResponseWithInfo,
    val recipientID: String,
    val targetID: String,
    val createdAt: String,
    val isHidden: Boolean = false,
    val isVerified: Boolean = false,
)

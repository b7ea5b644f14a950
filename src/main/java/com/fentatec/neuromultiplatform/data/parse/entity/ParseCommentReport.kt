/*
 * Holds a serializable comment-report payload and a converter that copies a domain CommentReport
 * into it, field by field.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseCommentReport(
    val commentID: String,
    val text: String,
    val creatorID: String,
    val commentOwnerID: String,
    val reportCause: String
)

/**
 * Arguments are passed by position and are all Strings, so reordering the class properties would
 * silently swap values; cause fills reportCause.
 */
fun com.fentatec.neuromultiplatform.domain.entities.community.CommentReport.toParse() =
    ParseCommentReport(commentId, text, creatorId, commentOwnerId, cause)

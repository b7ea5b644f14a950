/*
 * Links a report's text and cause to one comment, to the user who reported it and to the comment's
 * owner.
 */
package com.fentatec.neuromultiplatform.domain.entities.community

data class CommentReport(
    val commentId: String,
    val creatorId: String,
    val commentOwnerId: String,
    val text: String,
    val cause: String
)

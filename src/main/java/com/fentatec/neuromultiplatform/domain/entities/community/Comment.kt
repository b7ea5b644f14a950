/*
 * Holds one comment and its author User, and nests the replies as further Comment values, so a
 * comment carries a whole reply tree.
 */
package com.fentatec.neuromultiplatform.domain.entities.community

data class Comment(
    val id: String,
    val creatorId: String,
    val recipientId: String,
    val targetId: String,
    val user: User,
    val replies: List<Comment>,
    val commentText: String,
    val createdAt: Long,
    val isHidden: Boolean,
    val isVerified: Boolean
)

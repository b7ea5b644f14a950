/*
 * Comment storage contract: suspend calls fetch a target's comments, add a comment or send a
 * report, each wrapped in Result, while a Flow streams recently commented targets with their
 * comment counts.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.community.Comment
import com.fentatec.neuromultiplatform.domain.entities.community.CommentReport
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface CommentRepo {
    suspend fun getCommentByTargetIdUseCase(targetId: String): Result<ImmutableList<Comment>>
    suspend fun addComment(comment: Comment): Result<Unit>
    suspend fun sendCommentReport(commentReport: CommentReport): Result<Unit>
    /** (target id, comment count) of the most recently commented targets, latest first. */
    fun getLastCommentedPresets(): Flow<List<Pair<String, Int>>>
}

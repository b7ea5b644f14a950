/*
 * Contract for comments on the server: fetching them by target or fetching the latest, adding
 * them, and reporting them.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.comment

import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCommentResponse
import com.fentatec.neuromultiplatform.domain.entities.community.CommentReport
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

interface CommentRemoteStorage {
    suspend fun getCommentByTargetIdUseCase(targetId: String): Result<ImmutableList<ParseCommentResponse>>
    /**
     * Takes a ready-made ParseBatch, so the caller decides which operations the add sends.
     */
    suspend fun addComment(parseBatch: ParseBatch): Result<Unit>
    suspend fun sendCommentReport(commentReport: CommentReport): Result<Unit>
    suspend fun getLastComments(): Result<ImmutableList<ParseCommentResponse>>
}

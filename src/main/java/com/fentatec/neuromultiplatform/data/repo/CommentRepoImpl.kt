/*
 * Converts between domain comments and Parse comment records, delegating every network call to
 * CommentRemoteStorage. Reads map each ParseCommentResponse to a Comment through toComment. Writes
 * wrap a single POST in a ParseBatch. Reports are forwarded unchanged. getLastCommentedPresets
 * counts the fetched comments per target.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatchRequest
import com.fentatec.neuromultiplatform.data.parse.batch.ParseMethod
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseComment
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCommentResponse
import com.fentatec.neuromultiplatform.data.parse.entity.pointer.UserPointer
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.data.storage.remote_storage.comment.CommentRemoteStorage
import com.fentatec.neuromultiplatform.domain.entities.community.Comment
import com.fentatec.neuromultiplatform.domain.entities.community.CommentReport
import com.fentatec.neuromultiplatform.domain.interfaces.CommentRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class CommentRepoImpl(private val remoteStorage: CommentRemoteStorage) : CommentRepo {

    /**
     * A successful result with a null value becomes an empty list. An error is rebuilt with the
     * same error value.
     */
    override suspend fun getCommentByTargetIdUseCase(targetId: String): Result<ImmutableList<Comment>> =
        when (val result = remoteStorage.getCommentByTargetIdUseCase(targetId)) {
            is Result.Success -> Result.Success(result.value.orEmpty().map { it.toComment() }.toImmutableList())
            is Result.Error -> Result.Error(result.error)
        }

    override suspend fun addComment(comment: Comment): Result<Unit> {
        // creatorId fills both creatorID and the user pointer. The id, createdAt and replies of
        // the Comment are not sent.
        val body = ParseComment(
            commentText = comment.commentText,
            creatorID = comment.creatorId,
            userObject = UserPointer(comment.creatorId),
            recipientID = comment.recipientId,
            targetID = comment.targetId,
            isHidden = comment.isHidden,
            isVerified = comment.isVerified
        )
        // The comment is serialized to a JsonObject and sent as a one-request batch to the comment
        // class.
        return remoteStorage.addComment(
            ParseBatch(
                persistentListOf(
                    ParseBatchRequest(
                        method = ParseMethod.POST,
                        path = ParseClass.COMMENT,
                        body = Json.encodeToJsonElement(ParseComment.serializer(), body).jsonObject
                    )
                )
            )
        )
    }

    override suspend fun sendCommentReport(commentReport: CommentReport): Result<Unit> =
        remoteStorage.sendCommentReport(commentReport)

    // One emission on success: the targets of the latest comments, by their newest comment.
    override fun getLastCommentedPresets(): Flow<List<Pair<String, Int>>> = flow {
        val result = remoteStorage.getLastComments()
        // On error the flow completes without emitting anything.
        if (result is Result.Success) {
            // Each pair is a targetID and the number of fetched comments that share it. For
            // example, targets a, b, a give [(a, 2), (b, 1)], ordered by first appearance.
            emit(result.value.orEmpty().groupingBy { it.targetID }.eachCount().toList())
        }
    }
}

/**
 * createdAt must be an ISO-8601 instant string, because Instant.parse throws on any other format.
 * It is stored as epoch milliseconds, and replies always start empty.
 */
private fun ParseCommentResponse.toComment() = Comment(
    id = objectId,
    creatorId = creatorID,
    recipientId = recipientID,
    targetId = targetID,
    user = userObject.toEntity(),
    replies = emptyList(),
    commentText = commentText,
    createdAt = Instant.parse(createdAt).toEpochMilliseconds(),
    isHidden = isHidden,
    isVerified = isVerified
)

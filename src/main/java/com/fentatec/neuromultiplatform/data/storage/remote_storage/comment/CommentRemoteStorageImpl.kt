/*
 * Reads and writes comment data on a Parse backend through one ParseQuery and hands back its
 * Result wrappers. Comment lists are fetched with hidden comments filtered out and author info
 * included. New comments go out as a batch the caller has already built. Reporting first looks up
 * existing reports for the comment id and adds a new one only when none is found; any query error
 * is returned as Result.Error.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.comment

import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCommentReport
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCommentResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.toParse
import com.fentatec.neuromultiplatform.domain.entities.community.CommentReport
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

/**
 * Every method does its remote work through queryApi.
 */
internal class CommentRemoteStorageImpl(
    private val queryApi: ParseQuery
): CommentRemoteStorage {

    override suspend fun getCommentByTargetIdUseCase(
        targetId: String
    ): Result<ImmutableList<ParseCommentResponse>> {
        // Requests only comments with this target id and HIDDEN set to false, with user info
        // included; no sort field is passed.
        return queryApi.getAll<ParseCommentResponse>(
            parseClass = ParseClass.COMMENT,
            filteringFields = ParseFilterFields()
                .addSingleField(ParseField.TARGET_ID, targetId)
                .addSingleField(ParseField.HIDDEN, false),
            include = ParseClass.USER_WITH_INFO,
            fieldForSortName = null,
            sortByDescending = false,
            pageSize = 1000
        )
    }

    /**
     * The caller builds the batch, and the send result is returned unchanged.
     */
    override suspend fun addComment(parseBatch: ParseBatch): Result<Unit> {
        return queryApi.sendBatch(parseBatch)
    }

    override suspend fun sendCommentReport(commentReport: CommentReport): Result<Unit> {

        // A comment that already has a report is not reported again
        when(val report = queryApi.getAll<ParseCommentReport>(
            parseClass = ParseClass.COMMENT_REPORT,
            include = null,
            filteringFields = ParseFilterFields().addSingleField(
                field = ParseField.COMMENT_ID,
                value = commentReport.commentId
            ),
            pageSize = 1000
        )) {
            is Result.Success -> {
                // If the list is non-empty, the method returns Success without writing anything,
                // so a repeat report looks successful to the caller. An empty list falls through
                // to the add. The !! assumes a Success always carries a list.
                if(report.value!!.isNotEmpty()) return Result.Success(Unit)
            }
            is Result.Error -> return Result.Error(report.error)
        }


        // This is reached only when the lookup succeeded and found no report. The domain report is
        // converted with toParse before it is saved.
        when(val sendReport = queryApi.add(
            parseClass = ParseClass.COMMENT_REPORT,
            newObject = commentReport.toParse()
        )) {
            is Result.Success -> {}
            is Result.Error -> return Result.Error(sendReport.error)
        }

        // The value returned for the added object is dropped, so the caller only learns that the
        // save succeeded.
        return Result.Success(Unit)
    }

    // The latest visible comments, newest first.
    override suspend fun getLastComments(): Result<ImmutableList<ParseCommentResponse>> =
        queryApi.getAll<ParseCommentResponse>(
            parseClass = ParseClass.COMMENT,
            filteringFields = ParseFilterFields().addSingleField(ParseField.HIDDEN, false),
            include = ParseClass.USER_WITH_INFO,
            fieldForSortName = ParseField.CREATED_AT.fieldName,
            sortByDescending = true,
            pageSize = 100
        )
}

/*
 * Submits a comment report through the injected comment repository. One overload returns the
 * repository's Result, and the other routes that Result to onSuccess or onError.
 */
package com.fentatec.neuromultiplatform.domain.usecases.comment

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.community.CommentReport
import com.fentatec.neuromultiplatform.domain.interfaces.CommentRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SendCommentReportUseCase : KoinComponent {
    private val commentRepo: CommentRepo = get()

    suspend fun execute(commentReport: CommentReport): Result<Unit> {
        return commentRepo.sendCommentReport(commentReport)
    }

    /**
     * Awaits the Result-returning overload, then calls onSuccess, or onError with the ErrorEntity.
     * onSuccess gets no data because the report call yields Unit.
     */
    suspend fun execute(
        commentReport: CommentReport,
        onSuccess: () -> Unit,
        onError: (ErrorEntity) -> Unit
    ) {
        when (val result = execute(commentReport)) {
            is Result.Success -> onSuccess()
            is Result.Error -> onError(result.error)
        }
    }
}

/*
 * Saves a comment through the injected comment repository. One overload returns the repository's
 * Result, and the other turns that Result into a success or error callback.
 */
package com.fentatec.neuromultiplatform.domain.usecases.comment

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.community.Comment
import com.fentatec.neuromultiplatform.domain.interfaces.CommentRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class AddCommentUseCase : KoinComponent {
    private val commentRepo: CommentRepo = get()

    suspend fun execute(comment: Comment): Result<Unit> {
        return commentRepo.addComment(comment)
    }

    /**
     * Awaits the Result-returning overload, then calls onSuccess or passes the ErrorEntity to
     * onError. Both callbacks run on the calling coroutine.
     */
    suspend fun execute(comment: Comment, onSuccess: () -> Unit, onError: (ErrorEntity) -> Unit) {
        when (val result = execute(comment)) {
            is Result.Success -> onSuccess()
            is Result.Error -> onError(result.error)
        }
    }
}

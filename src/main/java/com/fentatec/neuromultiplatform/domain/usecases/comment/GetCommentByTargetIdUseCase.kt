/*
 * Loads the comments attached to one target id from the injected comment repository. The comments
 * come back either as a Result holding an immutable list or through success and error callbacks.
 */
package com.fentatec.neuromultiplatform.domain.usecases.comment

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.community.Comment
import com.fentatec.neuromultiplatform.domain.interfaces.CommentRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetCommentByTargetIdUseCase : KoinComponent {
    private val commentRepo: CommentRepo = get()

    suspend fun execute(targetId: String): Result<ImmutableList<Comment>> {
        return commentRepo.getCommentByTargetIdUseCase(targetId)
    }

    suspend fun execute(
        targetId: String,
        onSuccess: (ImmutableList<Comment>) -> Unit,
        onError: (ErrorEntity) -> Unit
    ) {
        // The success value is forced non-null with !!, so onSuccess always receives a list. A
        // null value throws a NullPointerException instead of reaching either callback.
        when (val result = execute(targetId)) {
            is Result.Success -> onSuccess(result.value!!)
            is Result.Error -> onError(result.error)
        }
    }
}

/*
 * Exposes the comment repository's flow of last-commented presets without changing it. Each
 * emitted list holds pairs of a string and an int.
 */
package com.fentatec.neuromultiplatform.domain.usecases.comment

import com.fentatec.neuromultiplatform.domain.interfaces.CommentRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetLastCommentedPresetsUseCase : KoinComponent {
    private val commentRepo: CommentRepo = get()

    /**
     * Returns the repository's Flow as it is, and nothing is collected here.
     */
    fun execute(): Flow<List<Pair<String, Int>>> {
        return commentRepo.getLastCommentedPresets()
    }
}

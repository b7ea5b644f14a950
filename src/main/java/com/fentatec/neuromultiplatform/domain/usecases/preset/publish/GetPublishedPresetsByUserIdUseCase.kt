/*
 * Looks up the presets a user has published in the repository, and hands back either the Result
 * itself or routes it to callbacks.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPublishedPresetsByUserIdUseCase: KoinComponent {
    private val publishedPresetRepo: PublishedPresetRepo = get()

    /**
     * Only this overload carries the annotation, so only it gets the plugin's native wrapper.
     */
    @NativeCoroutines
    suspend fun execute(
        userId: String,
    ): Result<ImmutableList<Preset>> {
        return publishedPresetRepo.getPublishedPresetsByUserID(userId)!!
    }

    /**
     * Delegates to the Result-returning execute; an exception thrown there propagates rather than
     * reaching onCompletion.
     */
    suspend fun execute(
        userId: String,
        onEach: (data: ImmutableList<Preset>) -> Unit,
        onCompletion: (error: Throwable) -> Unit
    ) {
        val res = execute(userId)
        // On success only onEach runs, once, with the whole list; onCompletion runs only on error,
        // so success is never followed by a completion call.
        when(res) {
            is Result.Success -> {
                onEach(res.value!!)
            }

            is Result.Error -> {
                // The error is passed through unchanged, so callers see the repository's own
                // Throwable.
                onCompletion(res.error)
            }
        }
    }
}

/*
 * Fetches one published preset by id from the injected PublishedPresetRepo, either as a suspending
 * call that returns the repository's Result or as a callback form built on it.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPublishedPresetByIdUseCase : KoinComponent {

    private val publishedPresetRepo: PublishedPresetRepo = get()

    @NativeCoroutines
    suspend fun execute(presetId: String): Result<Preset?> {
        return publishedPresetRepo.getPublishedPresetById(presetId)!!
    }

    /**
     * One of the two callbacks runs: onEach with the preset on success, or onCompletion with the
     * error on failure. A success whose value is null throws at the !! instead of calling either.
     */
    suspend fun execute(
        presetId: String,
        onEach: (Preset) -> Unit,
        onCompletion: (Throwable) -> Unit,
    ) {
        when(val result = execute(presetId)) {
            is Result.Success -> onEach(result.value!!)
            is Result.Error -> onCompletion(result.error)
        }
    }
}

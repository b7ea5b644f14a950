/*
 * Fetches published presets for a list of ids from the injected PublishedPresetRepo and returns
 * the repository's Result unchanged, so order and missing ids are whatever the repo gives. A
 * callback form wraps the suspending call.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPublishedPresetsByIdsUseCase : KoinComponent {

    private val publishedPresetRepo: PublishedPresetRepo = get()

    @NativeCoroutines
    suspend fun execute(presetIds: kotlinx.collections.immutable.ImmutableList<String>): Result<kotlinx.collections.immutable.ImmutableList<Preset>> {
        return publishedPresetRepo.getPublishedPresetsByIds(presetIds)!!
    }

    /**
     * onEach gets the whole list once on success, and onCompletion gets the error on failure.
     * Despite its name, onCompletion is not called after a success, and a null success value
     * throws at the !!.
     */
    suspend fun execute(
        presetIds: kotlinx.collections.immutable.ImmutableList<String>,
        onEach: (kotlinx.collections.immutable.ImmutableList<Preset>) -> Unit,
        onCompletion: (Throwable) -> Unit,
    ) {
        when (val result = execute(presetIds)) {
            is Result.Success -> onEach(result.value!!)
            is Result.Error -> onCompletion(result.error)
        }
    }
}

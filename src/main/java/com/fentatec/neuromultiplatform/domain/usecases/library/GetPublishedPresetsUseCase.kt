/*
 * Fetches published presets from the repository and offers them either as a Result or through
 * success and error callbacks; the callback overload calls the suspend Result overload and
 * dispatches on its case.
 */
package com.fentatec.neuromultiplatform.domain.usecases.library

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPublishedPresetsUseCase: KoinComponent {
    private val publishedPresetRepo: PublishedPresetRepo = get()

    @NativeCoroutines
    suspend fun execute(): Result<ImmutableList<Preset>> {
        // A null from the repository throws NullPointerException here instead of returning.
        return publishedPresetRepo.getPublishedPresets()!!
    }

    /**
     * At most one callback runs, and it is invoked directly in the calling coroutine.
     */
    suspend fun execute(onSuccess: (ImmutableList<Preset>) -> Unit, onError: (ErrorEntity) -> Unit) {
        when (val res = execute()) {
            is Result.Error -> onError(res.error)
            is Result.Success -> onSuccess(res.value!!)
        }
    }
}

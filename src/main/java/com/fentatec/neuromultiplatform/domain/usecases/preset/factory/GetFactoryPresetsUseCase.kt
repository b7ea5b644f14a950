/*
 * Fetches the factory presets from the published-preset repository, either as a suspending Result
 * or through success and error callbacks; the callback overload calls the suspending one.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.factory

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetFactoryPresetsUseCase : KoinComponent {

    /**
     * Koin resolves this at construction, so a PublishedPresetRepo binding must be registered
     * before the use case is created.
     */
    private val presetRepo: PublishedPresetRepo = get()

    @NativeCoroutines
    suspend fun execute(): Result<ImmutableList<Preset>> {
        return presetRepo.getFactoryPresets()!!
    }

    /**
     * This still suspends, and exactly one callback runs, chosen by whether the Result is Success
     * or Error.
     */
    suspend fun execute(onSuccess: (ImmutableList<Preset>) -> Unit, onError: (ErrorEntity) -> Unit) {
        when (val result = execute()) {
            is Result.Success -> onSuccess(result.value!!)
            is Result.Error -> onError(result.error)
        }
    }

}

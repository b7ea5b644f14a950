/*
 * Renames a published preset through the Koin-resolved repository, with no lock around the call.
 * The callback overload runs the Result-returning one and calls exactly one of onSuccess or
 * onError.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RenamePublishPresetUseCase: KoinComponent {
    private val presetRepo: PublishedPresetRepo = get()

    suspend fun execute(
        preset: Preset,
        newName: String
    ): Result<Unit> {
        return presetRepo.renamePreset(preset, newName)!!
    }

    suspend fun execute(
        preset: Preset,
        newName: String,
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) {
        // The Result's payload is ignored; only whether it is Success or Error decides which
        // callback runs.
        when(execute(preset, newName)) {
            is Result.Error -> {
                onError()
            }
            is Result.Success -> {
                onSuccess()
            }
        }
    }
}

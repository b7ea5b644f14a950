/*
 * Publishes a preset by handing the whole Preset to the published presets repository.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class PublishLibraryPresetUseCase: KoinComponent {

    private val presetRepo: PublishedPresetRepo = get()

    suspend fun execute(preset: Preset): Result<String> {
        // The !! asserts the repository returned a Result; a null here throws NullPointerException
        // to the caller instead of arriving as a failed Result.
        return presetRepo.createPublishedPresets(preset)!!
    }

}

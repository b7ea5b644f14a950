package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * UseCase for adding a published preset to the user's library.
 * This creates a new preset record in the LibraryPresetsRepo.
 */
class AddPublishPresetToLibraryUseCase : KoinComponent {

    /**
     * Resolved from Koin when the use case is constructed, so a missing LibraryPresetsRepo binding
     * fails there.
     */
    private val presetRepo: LibraryPresetsRepo = get()

    /**
     * Passes the repository's Result through unchanged.
     */
    suspend fun execute(preset: Preset): Result<String> {
        return presetRepo.createPreset(preset)
    }
}

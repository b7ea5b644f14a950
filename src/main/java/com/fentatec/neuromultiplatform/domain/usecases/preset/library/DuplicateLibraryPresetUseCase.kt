/*
 * Duplicates a library preset by passing its id straight to the library presets repository and
 * returning that repository's Result, a String on success, unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class DuplicateLibraryPresetUseCase: KoinComponent {

    private val presetRepo: LibraryPresetsRepo = get()

    suspend fun execute(presetId: String): Result<String> {
        return presetRepo.duplicatePreset(presetId)
    }
}

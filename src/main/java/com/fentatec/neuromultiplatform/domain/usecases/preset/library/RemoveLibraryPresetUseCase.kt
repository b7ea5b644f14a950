/*
 * Removes a library preset by id through the library presets repository, returning that
 * repository's Result, with a String on success, without further checks or mapping.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RemoveLibraryPresetUseCase: KoinComponent {

    private val presetRepo: LibraryPresetsRepo = get()

    suspend fun execute(presetId: String): Result<String> {
        return presetRepo.removePreset(presetId)
    }

}

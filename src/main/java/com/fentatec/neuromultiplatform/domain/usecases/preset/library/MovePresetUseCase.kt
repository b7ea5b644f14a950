/*
 * Moves a library preset under a new parent by passing both ids to the library presets repository
 * and returning its Result, which holds a String on success, unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MovePresetUseCase: KoinComponent {

    private val presetRepo: LibraryPresetsRepo = get()

    suspend fun execute(presetId: String, newParentId: String): Result<String> {
        return presetRepo.movePreset(presetId, newParentId)
    }
}

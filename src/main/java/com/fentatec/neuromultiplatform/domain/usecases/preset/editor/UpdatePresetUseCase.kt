package com.fentatec.neuromultiplatform.domain.usecases.preset.editor

import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.datetime.Clock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdatePresetUseCase: KoinComponent {

    private val presetRepo: LibraryPresetsRepo = get()

    /**
     * Every update overwrites updatedAt with the current epoch seconds on a copy; any
     * timestamp the caller set is discarded.
     */
    suspend fun execute(preset: Preset): Result<Unit> = presetRepo.updatePreset(
        preset.copy(updatedAt = Clock.System.now().epochSeconds)
    )
}

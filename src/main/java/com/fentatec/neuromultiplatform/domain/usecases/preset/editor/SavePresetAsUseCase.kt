package com.fentatec.neuromultiplatform.domain.usecases.preset.editor

import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.datetime.Clock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SavePresetAsUseCase: KoinComponent {

    private val presetRepo: LibraryPresetsRepo = get()

    /**
     * updatedAt is stamped with the current epoch seconds on a copy, so the caller's
     * preset keeps its old value.
     */
    suspend fun execute(preset: Preset): Result<Unit> =
        presetRepo.savePresetAs(preset.copy(updatedAt = Clock.System.now().epochSeconds))
}

/*
 * Stores imported XmlPresetData in the preset library via the library presets repository and
 * returns its Result<Unit> unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import com.fentatec.neuromultiplatform.domain.entities.XmlPresetData
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SaveImportedPresetUseCase : KoinComponent {
    private val presetRepo: LibraryPresetsRepo = get()

    /**
     * A null xmlPresetData is passed through as is, so how it is handled is left to the
     * repository.
     */
    suspend fun execute(
        xmlPresetData: XmlPresetData?,
    ): Result<Unit> {
        return presetRepo.saveImportedPreset(xmlPresetData)
    }
}

/*
 * Creates a preset folder by handing it to the Koin-injected PresetsFolderRepo and returning its
 * Result unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.presets_folder

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PresetFolder
import com.fentatec.neuromultiplatform.domain.interfaces.PresetsFolderRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CreatePresetsFolderUseCase : KoinComponent {
    private val folderRepo: PresetsFolderRepo = get()

    @NativeCoroutines
    suspend fun execute(folder: PresetFolder): com.fentatec.neuromultiplatform.infrastructure.result.Result<String> {
        // The !! throws a NullPointerException if createFolder yields null, so callers never see a
        // null result.
        return folderRepo.createFolder(
            folder
        )!!
    }
}

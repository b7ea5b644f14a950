/*
 * Renames a preset folder by passing its id and new name to the PresetsFolderRepo resolved from
 * Koin, and returns the Result the repository gives back.
 */
package com.fentatec.neuromultiplatform.domain.usecases.presets_folder

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PresetsFolderRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RenamePresetsFolderUseCase : KoinComponent {
    private val folderRepo: PresetsFolderRepo = get()

    @NativeCoroutines
    suspend fun execute(folderId: String, newName: String):
            com.fentatec.neuromultiplatform.infrastructure.result.Result<String> {
        // Named arguments guard against swapping folderId and newName, since both are plain
        // Strings.
        return folderRepo.rename(
            folderId = folderId,
            newName = newName
        )!!
    }
}

/*
 * Deletes a preset folder by its id by handing it to the PresetsFolderRepo resolved from Koin and
 * returning the repository's Result.
 */
package com.fentatec.neuromultiplatform.domain.usecases.presets_folder

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PresetsFolderRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RemovePresetsFolderUseCase : KoinComponent {
    private val folderRepo: PresetsFolderRepo = get()

    @NativeCoroutines
    suspend fun execute(folderId: String): com.fentatec.neuromultiplatform.infrastructure.result.Result<String> {
        // The !! throws a NullPointerException if removeFolder returns null instead of a Result.
        return folderRepo.removeFolder(
            folderId
        )!!
    }
}

/*
 * Renames a library preset by passing its id and new name to the repository, returning its Result
 * unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RenameLibraryPresetUseCase: KoinComponent {

    private val presetRepo: LibraryPresetsRepo = get()

    /**
     * The annotation lets KMP-NativeCoroutines generate a native-callable wrapper for this suspend
     * call.
     */
    @NativeCoroutines
    suspend fun execute(presetId: String, newName: String): Result<String> {
        return presetRepo.renamePreset(presetId, newName)
    }

}

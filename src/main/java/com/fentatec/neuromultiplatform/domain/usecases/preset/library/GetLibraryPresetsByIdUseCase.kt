/*
 * Looks up a single library preset by id as a Flow that can emit a Preset or null, and offers a
 * callback overload that collects that Flow and returns a Cancellable.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetLibraryPresetsByIdUseCase : KoinComponent {

    private val libraryPresetsRepo: LibraryPresetsRepo = get()

    @NativeCoroutines
    fun execute(presetId: String): Flow<Preset?> {
        return libraryPresetsRepo.getPreset(presetId)
    }

    /**
     * The parentId argument is passed as the preset id to the Flow overload, and null emissions
     * reach onEach unchanged.
     */
    fun execute(
        parentId: String,
        onEach: (Preset?) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable = execute(parentId).collect(onEach, onCompletion)

}

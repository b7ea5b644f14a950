/*
 * Streams the repository's first-sync flag from the Koin-injected PresetsFolderRepo as a Flow of
 * Boolean, plus a callback overload for callers without coroutine support.
 */
package com.fentatec.neuromultiplatform.domain.usecases.presets_folder

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PresetsFolderRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetIsFirstPresetFolderSynchronizationUseCase : KoinComponent {
    private val presetFolder: PresetsFolderRepo = get()

    @NativeCoroutines
    fun execute(): Flow<Boolean> {
        return presetFolder.getIsFirstSync()
    }

    /**
     * Hands the flow to the shared collect helper with both callbacks and returns the Cancellable
     * it produces.
     */
    fun execute(onEach: (Boolean) -> Unit, onCompletion: (Throwable?) -> Unit): Cancellable {
        return execute( ).collect(onEach, onCompletion)
    }
}

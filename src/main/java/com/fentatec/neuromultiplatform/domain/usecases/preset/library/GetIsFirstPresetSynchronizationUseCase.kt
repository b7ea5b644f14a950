/*
 * Exposes the library presets repository's first-synchronization Boolean as a Flow, plus a
 * callback overload that collects the same Flow for callers that cannot use coroutines.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetIsFirstPresetSynchronizationUseCase : KoinComponent {
    private val presetRepo: LibraryPresetsRepo = get()

    @NativeCoroutines
    fun execute(): Flow<Boolean> = presetRepo.getIsFirstSync()


    /**
     * Collects the Flow from the no-argument execute and forwards each value and the completion
     * cause; the returned Cancellable is how the caller stops collection.
     */
    fun execute(
        onEach: (Boolean) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable = execute().collect(onEach, onCompletion)
}

/*
 * Streams the library presets under a given parent id as immutable lists, skipping null emissions
 * from the repository, and offers a callback overload that collects the filtered Flow into a
 * Cancellable subscription.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import kotlinx.coroutines.flow.filterNotNull
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetLibraryPresetsByParentIdUseCase: KoinComponent {

    private val libraryPresetsRepo: LibraryPresetsRepo = get()

    @NativeCoroutines
    fun execute (parentId: String): Flow<ImmutableList<Preset>> {
        // filterNotNull drops null emissions rather than turning them into an empty list, so
        // subscribers receive nothing until the repository emits a non-null list.
        return libraryPresetsRepo.getPresetByParentId(parentId).filterNotNull()
    }

    fun execute(
        parentId: String,
        onEach: (ImmutableList<Preset>) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable = execute(parentId).collect(onEach, onCompletion)
}

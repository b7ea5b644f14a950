/*
 * Streams the preset folders under one parent id as an ImmutableList from the Koin-injected
 * PresetsFolderRepo, marked for NativeCoroutines so native callers get a wrapper, with a callback
 * overload for collecting without coroutines.
 */
package com.fentatec.neuromultiplatform.domain.usecases.presets_folder

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PresetFolder
import com.fentatec.neuromultiplatform.domain.interfaces.PresetsFolderRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPresetsFoldersByParentIdUseCase : KoinComponent {
    private val folderRepo: PresetsFolderRepo = get()

    @NativeCoroutines
    fun execute(parentId: String): Flow<ImmutableList<PresetFolder>> {
        return folderRepo.getFoldersByParentId(parentId)
    }

    fun execute(
        parentId: String,
        onEach: (ImmutableList<PresetFolder>) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable {
        // Each list the Flow emits goes to onEach, and the Cancellable from the shared collect
        // helper is returned to the caller.
        return execute(parentId).collect(onEach, onCompletion)
    }
}

/*
 * Streams one preset folder by id from the Koin-injected PresetsFolderRepo, with a callback
 * overload that collects the same Flow and returns a Cancellable.
 */
package com.fentatec.neuromultiplatform.domain.usecases.presets_folder

import kotlinx.coroutines.flow.filterNotNull
import com.fentatec.neuromultiplatform.domain.entities.PresetFolder
import com.fentatec.neuromultiplatform.domain.interfaces.PresetsFolderRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPresetsFolderByIdUseCase : KoinComponent {
    private val folderRepo: PresetsFolderRepo = get()

    fun execute(folderId: String): Flow<PresetFolder> {
        // filterNotNull drops null emissions, so while no folder has that id the Flow emits
        // nothing rather than a null.
        return folderRepo.getFolder(folderId).filterNotNull()
    }

    fun execute(
        parentId: String,
        onEach: (PresetFolder) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable {
        return execute(parentId).collect(onEach, onCompletion)
    }
}

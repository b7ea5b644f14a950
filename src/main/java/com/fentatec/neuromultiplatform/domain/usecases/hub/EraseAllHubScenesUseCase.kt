/*
 * Wipes every scene stored on one hub through the scene repository and hands back the repository's
 * Result unchanged, so callers see its success or failure directly.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub

import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class EraseAllHubScenesUseCase : KoinComponent {
    /**
     * Resolved through Koin when the object is constructed, so a SceneRepo binding must already be
     * registered.
     */
    private val sceneRepo: SceneRepo = get()

    suspend fun execute(hubId: String): Result<Unit> {
        return sceneRepo.eraseAllScenes(hubId)
    }
}

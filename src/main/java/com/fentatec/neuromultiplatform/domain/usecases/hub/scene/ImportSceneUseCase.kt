/*
 * Forwards a named scene's data to the repository for import into a hub slot and returns the
 * repository's Result unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ImportSceneUseCase : KoinComponent {
    /**
     * Lazy inject, so the repository is resolved on the first execute call.
     */
    private val sceneRepo: SceneRepo by inject()

    suspend fun execute(hubId: String, slotIndex: Int, sceneData: String, sceneName: String): Result<Unit> {
        return sceneRepo.importScene(hubId, slotIndex, sceneData, sceneName)
    }
}

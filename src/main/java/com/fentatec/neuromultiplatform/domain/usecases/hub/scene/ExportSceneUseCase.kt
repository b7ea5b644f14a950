/*
 * Exports one scene slot of a hub through the scene repository, returning its Result, whose String
 * value may be null.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ExportSceneUseCase : KoinComponent {
    /**
     * Resolved lazily on first use, unlike the eager get() in the other use cases.
     */
    private val sceneRepo by inject<SceneRepo>()

    suspend fun execute(hubId: String, slotIndex: Int): Result<String?> {
        return sceneRepo.exportScene(hubId, slotIndex)
    }
}

/*
 * Saves a HubScene into a numbered scene slot of one hub by handing it to the SceneRepo that Koin
 * injects. The repository's Result is returned to the caller unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SaveSceneUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, sceneSlot: Int, scene: HubScene): Result<Unit> {
        return sceneRepo.saveScene(hubId, sceneSlot, scene)
    }
}

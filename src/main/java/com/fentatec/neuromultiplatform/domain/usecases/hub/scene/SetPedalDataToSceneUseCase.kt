/*
 * Writes a HubPedalData into the scene at a given slot of a hub through the injected SceneRepo,
 * suspending until the repository returns.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetPedalDataToSceneUseCase : KoinComponent {
    /**
     * Koin resolves this when the use case is constructed, so a SceneRepo definition must already
     * be registered or construction throws.
     */
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, sceneSlot: Int, pedalData: HubPedalData) {
        sceneRepo.setPedalDataToScene(hubId, sceneSlot, pedalData)
    }
}

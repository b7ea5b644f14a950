/*
 * Removes the pedal at one scene slot of a hub by delegating to the repository's suspending
 * removal, with no checks or result added here.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RemovePedalFromSceneUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, sceneSlot: Int) {
        sceneRepo.removePedalFromScene(hubId, sceneSlot)
    }
}

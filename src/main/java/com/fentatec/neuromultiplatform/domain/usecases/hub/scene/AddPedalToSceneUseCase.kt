/*
 * Adds one pedal of a given type to a numbered scene slot on a hub and passes the repository's
 * Result back unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class AddPedalToSceneUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, sceneSlot: Int, pedalType: PedalType): Result<Unit> {
        // sceneSlot is passed on as given, with no check here, so the repository decides which
        // slot numbers it accepts.
        return sceneRepo.addPedalToScene(hubId, sceneSlot, pedalType)
    }
}

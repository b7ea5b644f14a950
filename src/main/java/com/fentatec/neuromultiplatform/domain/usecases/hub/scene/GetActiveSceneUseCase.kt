/*
 * Passes a hub's active-scene flow from the repository to the caller unchanged, and its emissions
 * may be null, as the type allows.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetActiveSceneUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    fun execute(hubId: String): Flow<HubScene?> {
        // The flow is returned, not collected here, so the caller owns its collection and
        // lifetime.
        return sceneRepo.getActiveScene(hubId)
    }
}

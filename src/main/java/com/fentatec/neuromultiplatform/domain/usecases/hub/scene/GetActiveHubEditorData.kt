/*
 * Finds the pedal in a hub's active editor slot: it takes the active scene's first emission, reads
 * the active slot, and matches pedals by slotIndex.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import kotlinx.coroutines.flow.firstOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetActiveHubEditorData : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String): HubPedalData? {
        val activeScene = sceneRepo.getActiveScene(hubId).firstOrNull()
        val activeEditor = sceneRepo.getActiveSlot(hubId)
        // Null if the flow ends empty, the scene or its pedal list is null, or no slotIndex
        // matches.
        return activeScene?.pedals?.firstOrNull { it?.slotIndex == activeEditor }
    }
}

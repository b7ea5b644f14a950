/*
 * Selects a scene slot for a hub by passing the hub id and slot index straight to the injected
 * SceneRepo. The call suspends and returns nothing.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SelectSceneSlotUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, slotIndex: Int) {
        sceneRepo.selectSceneSlot(hubId, slotIndex)
    }
}

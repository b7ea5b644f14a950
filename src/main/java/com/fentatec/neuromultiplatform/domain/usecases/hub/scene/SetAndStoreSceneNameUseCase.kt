/*
 * Hands the hub id, slot index and new name to the SceneRepo's set-and-store method in one
 * suspending call. Nothing is returned, so the caller gets no outcome back from here.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetAndStoreSceneNameUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, slotIndex: Int, newName: String) {
        sceneRepo.setSceneNameAndStore(hubId, slotIndex, newName)
    }
}

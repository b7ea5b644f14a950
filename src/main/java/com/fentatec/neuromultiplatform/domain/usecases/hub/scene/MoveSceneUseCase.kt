/*
 * Moves a hub's scene from one slot index to another through a single suspending repository call;
 * nothing here checks the bounds or equality of the indices.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MoveSceneUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, srcSlotIndex: Int, dstSlotIndex: Int) {
        sceneRepo.moveScene(hubId, srcSlotIndex, dstSlotIndex)
    }
}

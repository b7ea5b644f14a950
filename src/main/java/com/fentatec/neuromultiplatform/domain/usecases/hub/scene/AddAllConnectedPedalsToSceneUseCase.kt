/*
 * Asks the scene repository to build a new scene on the hub from the pedals it treats as
 * connected; the suspending call returns nothing to the caller.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class AddAllConnectedPedalsToSceneUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String) {
        sceneRepo.newSceneFromConnectedPedals(hubId)
    }
}

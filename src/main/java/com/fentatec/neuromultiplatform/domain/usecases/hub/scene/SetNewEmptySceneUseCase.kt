/*
 * Asks the injected SceneRepo to create a new empty scene for the given hub. No slot is passed, so
 * the repository decides where the scene goes.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetNewEmptySceneUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String) {
        sceneRepo.newEmptyScene(hubId)
    }
}

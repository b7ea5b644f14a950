/*
 * Sets a hub's active editor to a scene slot through the repository.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class OpenEditorOnSceneUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    fun execute(hubId: String, sceneSlot: Int) {
        // Because execute is not suspending, this call finishes on the caller's thread before
        // execute returns.
        sceneRepo.setActiveEditor(hubId, sceneSlot)
    }
}

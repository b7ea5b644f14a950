/*
 * Sets the encounter-selected flag on the injected SceneRepo. The call is a plain, non-suspending
 * function and takes no hub id or slot.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetEncounterSelectedStateUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    fun execute(isSelected: Boolean) {
        sceneRepo.setEncounterSelected(isSelected)
    }
}

/*
 * Returns the repository's encounter-selected Boolean flow unchanged; unlike the other use cases,
 * it takes no hub id.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetEncounterSelectedStateUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    fun execute(): Flow<Boolean> {
        return sceneRepo.getEncounterSelected()
    }
}

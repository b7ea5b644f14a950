/*
 * Sets the engagement value for one scene slot of a hub through SceneRepo.setEngaged. The Int is
 * passed on unchanged, so any limits on accepted values are left to the repository.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Set Hub data's scene engagement value.
 */
class SetHubDataPedalEngagementUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, sceneSlot: Int, engagement: Int) {
        sceneRepo.setEngaged(hubId, sceneSlot, engagement)
    }
}

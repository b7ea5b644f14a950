/*
 * Sets the channel for one scene slot of a hub by forwarding the hub id, slot and channel to the
 * injected SceneRepo. The Int channel is passed on without any range check here.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Set Hub data's scene channel value.
 */
class SetHubDataPedalChannelUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, sceneSlot: Int, channel: Int) {
        sceneRepo.setChannel(hubId, sceneSlot, channel)
    }
}

package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Sends an edited Preset to the scene at the given slot of the Hub.
 */
class SetPresetToHubPedalEditorUseCase : KoinComponent {
    private val sceneRepo: SceneRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, slotIndex: Int, preset: Preset) {
        // slotIndex names the same scene slot that other use cases here call sceneSlot; it is
        // passed through unchecked.
        sceneRepo.setPedalPresetToScene(hubId, slotIndex, preset)
    }
}

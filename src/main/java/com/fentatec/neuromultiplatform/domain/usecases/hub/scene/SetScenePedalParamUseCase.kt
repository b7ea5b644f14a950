/*
 * Sets one pedal parameter on a hub. It first stores the value in the scene when the parameter has
 * a sendAll entry, then sends the value to the pedal as a control value.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub.scene

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetScenePedalParamUseCase: KoinComponent {
    val sceneRepo: SceneRepo = get()
    val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, productId: Int, parameterDescription: PedalParameterDescription, value: Int) {
        // When sendAll is null the scene is left unchanged, but the pedal still receives the value
        // below.
        parameterDescription.sendAll?.let { param ->
            sceneRepo.setParam(hubId, productId, param, value)
        }
        // The Int value is widened to Long because the pedal repository takes a Long.
        pedalRepo.setControlValue(hubId, productId, parameterDescription, value.toLong())
    }
}

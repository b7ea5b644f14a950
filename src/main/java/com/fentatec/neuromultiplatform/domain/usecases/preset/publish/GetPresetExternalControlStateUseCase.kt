/*
 * Returns, without suspending, the external control Boolean that the injected PublishedPresetRepo
 * reports for the given preset, adding no logic of its own around that call.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * UseCase for getting the external control state of a published preset.
 */
class GetPresetExternalControlStateUseCase : KoinComponent {

    private val publishedPresetRepo: PublishedPresetRepo = get()

    @NativeCoroutines
    fun execute(preset: Preset): Boolean {
        return publishedPresetRepo.getExternalControlState(preset)
    }
}

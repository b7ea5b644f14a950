/*
 * Passes TRS settings straight to the pedal repository; execute does not suspend and returns
 * nothing, so this code reports no result to the caller.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ApplyTrsSettingsUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    fun execute(trsSettings: PedalTrsSettings) {
        pedalRepo.applyTrsSettings(trsSettings)
    }
}

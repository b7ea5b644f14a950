/*
 * Asks the Koin-supplied DSP helper which clip id best fits a given preset and returns that id
 * unchanged; the choice itself is made entirely inside DspHelper.getOptimalClipId.
 */
package com.fentatec.neuromultiplatform.domain.usecases.dsp

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.infrastructure.dsp.DspHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetOptimalClipIdUseCase: KoinComponent {

    private val dspHelper: DspHelper = get()

    @NativeCoroutines
    fun execute(preset: Preset): Int {
        return dspHelper.getOptimalClipId(preset)
    }
}

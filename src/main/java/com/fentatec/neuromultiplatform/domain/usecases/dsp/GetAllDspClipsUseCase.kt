/*
 * Returns the audio clips held by the DSP helper, which Koin supplies, passing
 * DspHelper.getAllClips() through unchanged as an immutable list.
 */
package com.fentatec.neuromultiplatform.domain.usecases.dsp

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.AudioClip
import com.fentatec.neuromultiplatform.infrastructure.dsp.DspHelper
import kotlinx.collections.immutable.ImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAllDspClipsUseCase: KoinComponent {

    /**
     * Resolved from Koin when the use case is constructed, so a missing DspHelper binding fails at
     * creation rather than on execute.
     */
    private val dspHelper: DspHelper = get()

    @NativeCoroutines
    fun execute(): ImmutableList<AudioClip> {
        return dspHelper.getAllClips()
    }
}

/*
 * Sets which channel a given pedal uses on a hub by suspending on the pedal repository; nothing is
 * returned, so callers get no success value back.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetHubPedalChannelUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(hubId: String, pedalId: String, channel: Int) {
        pedalRepo.setHubPedalChannel(hubId, pedalId, channel)
    }
}

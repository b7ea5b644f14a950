/*
 * Asks the repository to pause readback for a duration, 2000 by default, without suspending the
 * caller.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class PauseReadbackUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    fun execute(duration: Long = 2000L) {
        pedalRepo.pauseReadback(duration)
    }
}

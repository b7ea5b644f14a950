/*
 * Renames a pedal by passing the whole Pedal object and the new name to PedalRepo.setName; this
 * code neither trims the name nor rejects an empty one.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetPedalNameUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(pedal: Pedal, name: String) {
        pedalRepo.setName(pedal, name)
    }
}

/*
 * Delegates removal of the preset at an index on the given pedal to the repository, suspending
 * until it completes.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RemovePedalPresetUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    /**
     * The index is not checked here and is passed straight to the repository.
     */
    suspend fun execute(pedal: Pedal, index: Int) {
        pedalRepo.removePreset(pedal, index)
    }
}

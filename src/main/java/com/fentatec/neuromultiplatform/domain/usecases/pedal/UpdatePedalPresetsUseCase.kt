/*
 * Asks PedalRepo to update a pedal's presets using the given PedalApi and PedalType. Unlike every
 * other use case here, execute is a plain function rather than a suspend one, so it needs no
 * coroutine to call.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdatePedalPresetsUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    fun execute(
        pedalId: String,
        pedalApi: PedalApi,
        pedalType: PedalType
    ) {
        pedalRepo.updatePedalPresets(pedalId, pedalApi, pedalType)
    }
}

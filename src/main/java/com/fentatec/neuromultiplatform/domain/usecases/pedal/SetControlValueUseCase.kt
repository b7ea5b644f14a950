/*
 * Sets one control on a pedal: the pedal id, the parameter description and the raw Long value all
 * go unchanged to PedalRepo.setControlValue, with no scaling or bounds check here.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetControlValueUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    suspend fun execute(pedalId: String, parameterDescription: PedalParameterDescription, value: Long) {
        pedalRepo.setControlValue(pedalId, parameterDescription, value)
    }
}
